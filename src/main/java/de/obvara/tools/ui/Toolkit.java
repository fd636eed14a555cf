package de.obvara.tools.ui;

/**
 * The UI-neutral access to the user interface: running code on the UI thread, the "silent" mode
 * (no UI is shown) and a beep. The active toolkit is installed with {@link #set(Toolkit)}; until
 * then a {@link CommonToolkit} without UI thread is active.
 */
public abstract class Toolkit {

	private static volatile Toolkit ACTIVE = new CommonToolkit();

	public static Toolkit get() {
		return ACTIVE;
	}

	/**
	 * Install <code>toolkit</code> as the active toolkit.
	 */
	public static void set(Toolkit toolkit) {
		ACTIVE = toolkit;
	}

	public abstract void beep();

	/**
	 * Run <code>runnable</code> on the UI thread: at once if called there, else later.
	 */
	public abstract void invokeInUI(Runnable runnable);

	/**
	 * Run <code>runnable</code> later on the UI thread.
	 */
	public abstract void invokeLater(Runnable runnable);

	/**
	 * Run <code>runnable</code> on the UI thread and wait until it has run.
	 */
	public abstract void invokeNow(Runnable runnable);

	/**
	 * Run <code>runnable</code> to update the UI: at once if called on the UI thread, else later on
	 * the UI thread.
	 */
	public abstract void invokeUpdate(Runnable runnable);

	/**
	 * <code>true</code> if no UI may be shown; requests then take their default action.
	 */
	public abstract boolean isSilent();

}
