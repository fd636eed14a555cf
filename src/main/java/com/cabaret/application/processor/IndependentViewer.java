package com.cabaret.application.processor;

import de.obvara.tools.factory.IFactory;

/**
 * A view part that shows something of its own, independent of the window's subject (e.g. a list
 * to choose documents from). The application window shows one instance from each {@link IFactory}
 * bean registered under the role {@link #ROLE}.
 */
public abstract class IndependentViewer extends ViewPartProcessor {

	/**
	 * The bean role of the factories of the independent viewers.
	 */
	public static final String ROLE = "independentViewer"; //$NON-NLS-1$

	protected IndependentViewer(IFactory<?> factory) {
		super(factory);
	}

}
