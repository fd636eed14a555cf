package com.cabaret.application.processor;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.claptz.application.ui.ILayoutInfo;
import com.cabaret.claptz.application.ui.TileLayoutInfo;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * A processor shown as a part of the application window. The window starts it, lets it create its
 * component in a parent component ({@link #createComponent(IComponent)}), shows it with its label
 * where its layout info tells and stops it when it is closed.
 */
public abstract class ViewPartProcessor extends CommonProcessor<Object> {

	private IComponent component;

	protected ViewPartProcessor(IFactory<?> factory) {
		super(factory);
	}

	/**
	 * Bring this view part to the front of the window and run {@link #basicActivate()}.
	 */
	public void activate() {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window != null) {
			window.showViewPart(this);
		}
		basicActivate();
	}

	/**
	 * Called when the view part was brought to the front.
	 */
	protected void basicActivate() {
	}

	/**
	 * Create the user interface in <code>parent</code> and tell it with
	 * {@link #setComponent(IComponent)}. Called on the UI thread after the start.
	 */
	public abstract void createComponent(IComponent parent);

	/**
	 * The user interface, or null before it was created.
	 */
	public IComponent getComponent() {
		return component;
	}

	/**
	 * The title the window shows for this view part.
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}

	/**
	 * Where the window shows this view part; in the center by default.
	 */
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("C"); //$NON-NLS-1$
	}

	protected void setComponent(IComponent component) {
		this.component = component;
	}

}
