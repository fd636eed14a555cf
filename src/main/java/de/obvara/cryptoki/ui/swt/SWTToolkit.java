/*
 * Singleton that, when first loaded, installs a CommonToolkit into Toolkit that routes beeps and
 * runnables to the SWT display from DisplayProvider, and supplies parent shells for dialogs. If
 * the display is missing or disposed, every invoke method runs the runnable directly on the
 * calling thread. getParentShell prefers the active shell and falls back to a lazily created
 * default shell.
 */
package de.obvara.cryptoki.ui.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.CommonToolkit;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTToolkit {

	/**
	 * Created eagerly, so the first use of get() also runs the constructor that registers the
	 * toolkit.
	 */
	private static SWTToolkit ACTIVE = new SWTToolkit();

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static SWTToolkit get() {
		return ACTIVE;
	}

	private Shell defaultShell;

	private SWTToolkit() {
		Toolkit.set(new CommonToolkit() {
			@Override
			public void beep() {
				if (!isSilent()) {
					if (getDisplay() != null) {
						// syncExec makes the caller wait until the three beeps have been issued on
						// the UI thread.
						getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								getDisplay().beep();
								getDisplay().beep();
								getDisplay().beep();
							}
						});
					}
				}
			}

			@Override
			public void invokeInUI(Runnable runnable) {
				Display display = getDisplay();
				if (display == null || display.isDisposed()) {
					runnable.run();
				} else if (display.getThread() == Thread.currentThread()) {
					runnable.run();
				} else {
					display.asyncExec(runnable);
				}
			}

			@Override
			public void invokeLater(Runnable runnable) {
				Display display = getDisplay();
				if (display == null || display.isDisposed()) {
					runnable.run();
				} else {
					// Unlike invokeInUI, this defers even when called on the UI thread.
					display.asyncExec(runnable);
				}
			}

			@Override
			public void invokeNow(Runnable runnable) {
				Display display = getDisplay();
				if (display == null || display.isDisposed()) {
					runnable.run();
				} else {
					// Blocks the caller until the runnable has finished on the UI thread.
					display.syncExec(runnable);
				}
			}

			@Override
			public void invokeUpdate(Runnable runnable) {
				Display display = getDisplay();
				if (display == null || display.isDisposed()) {
					runnable.run();
				} else if (display.getThread() == Thread.currentThread()) {
					runnable.run();
				} else {
					display.asyncExec(runnable);
				}
			}
		});
	}

	protected Shell createDefaultShell(Display display) {
		// The shell is reused until disposed, then recreated on the next request.
		if (defaultShell == null || defaultShell.isDisposed()) {
			Log.log(Level.INFO, "create default shell");
			Rectangle bounds = display.getPrimaryMonitor().getBounds();
			// Example: primary monitor at 0,0 sized 1920x1080 gives x=960, y=540, a zero-size
			// anchor at the centre.
			int x = bounds.x + bounds.width / 2;
			int y = bounds.y + bounds.height / 2;

			defaultShell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
			defaultShell.setBounds(x, y, 0, 0);
			defaultShell.open();
		}
		return defaultShell;
	}

	public Display getDisplay() {
		return DisplayProvider.get().getDisplay();
	}

	public Shell getParentShell() {
		Display display = getDisplay();
		// seek for the active shell
		Shell shell = display.getActiveShell();
		// A disposed active shell cannot parent a dialog, so it is treated as absent.
		if (shell != null && shell.isDisposed()) {
			shell = null;
		}
		if (shell == null) {
			shell = createDefaultShell(display);
		}
		return shell;
	}

}
