package de.obvara.app.application;

/**
 * The access to the running {@link IApplication}; the program's start installs it with
 * {@link #set(IApplication)}.
 */
public class Application {

	private static volatile IApplication Active;

	/**
	 * The running application, or null if none is installed.
	 */
	public static IApplication get() {
		return Active;
	}

	public static void set(IApplication application) {
		Active = application;
	}

	private Application() {
	}

}
