/*
 * Supplies default presentation data for cardlet factories: the label and toString give the class
 * name, the tip and description repeat the label, and no icon is named.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A common cardlet creation factory base implementation.
 * 
 */
public abstract class CommonCardletFactory implements IFunctorFactory, IPresentationSupport {

	public CommonCardletFactory() {
		super();
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return getClass().getName();
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
