package com.cabaret.claptz.application.model;

/**
 * The access to the application window; the window installs itself while it runs.
 */
public class ApplicationTools {

	private static volatile IApplicationWindow ApplicationWindow;

	/**
	 * The running application window, or null.
	 */
	public static IApplicationWindow getApplicationWindow() {
		return ApplicationWindow;
	}

	public static void setApplicationWindow(IApplicationWindow applicationWindow) {
		ApplicationWindow = applicationWindow;
	}

	private ApplicationTools() {
	}

}
