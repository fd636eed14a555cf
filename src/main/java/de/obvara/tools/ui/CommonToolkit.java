package de.obvara.tools.ui;

/**
 * A toolkit without a UI thread: every runnable runs at once in the calling thread. UI toolkits
 * extend it and override the invoke methods.
 */
public class CommonToolkit extends Toolkit {

	private volatile boolean silent;

	public CommonToolkit() {
		super();
	}

	/**
	 * Without a UI there is nothing to sound: does nothing.
	 */
	@Override
	public void beep() {
	}

	@Override
	public void invokeInUI(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeLater(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeNow(Runnable runnable) {
		runnable.run();
	}

	@Override
	public void invokeUpdate(Runnable runnable) {
		runnable.run();
	}

	@Override
	public boolean isSilent() {
		return silent;
	}

	/**
	 * Switch the silent mode (no UI shown) on or off.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

}
