package de.obvara.swt.context;

import org.eclipse.swt.widgets.Display;

/**
 * Gives the code that runs outside of widgets the SWT display of the application.
 */
public class DisplayProvider {

	private static final DisplayProvider ACTIVE = new DisplayProvider();

	public static DisplayProvider get() {
		return ACTIVE;
	}

	private DisplayProvider() {
	}

	/**
	 * The default display: the one the application created first (on its UI thread). If none
	 * exists yet, one is created on the calling thread.
	 */
	public Display getDisplay() {
		return Display.getDefault();
	}

}
