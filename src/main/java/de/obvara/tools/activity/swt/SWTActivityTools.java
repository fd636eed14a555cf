/*
 * Static helpers that find a parent Shell for activity dialogs. An activity with attribute support
 * can carry a Control under the "control" attribute, and getShell resolves that control to its
 * Shell. getShellOrDefault falls back in order to the active activity's shell and then the
 * display's active shell, skipping a progress monitor dialog in favour of its parent. The last
 * fallback is a lazily created, zero-size default shell. The default shell sits in a static field
 * and is reused until it is disposed, then created again; because it creates a widget, that step
 * must run on the display thread.
 */
package de.obvara.tools.activity.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.lang.CallableAdapter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class SWTActivityTools {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared by every caller and reused until disposed.
	 */
	private static Shell defaultShell;

	/**
	 * Key under which setControl stores and getControl reads an activity's control.
	 */
	private static Attribute ATTR_CONTROL = new Attribute("control"); //$NON-NLS-1$

	protected static Shell createDefaultShell() {
		if (defaultShell == null || defaultShell.isDisposed()) {
			Log.log(Level.INFO,"create default shell");
			Rectangle rect = DisplayProvider.get().getDisplay()
					.getPrimaryMonitor().getBounds();
			// Centre of the primary monitor, e.g. bounds 0,0,1920,1080 give 960,540; zero size and
			// no trim leave the shell with no visible area while it still serves as an on-top
			// parent.
			int x = rect.x + rect.width / 2;
			int y = rect.y + rect.height / 2;
			defaultShell = new Shell(DisplayProvider.get().getDisplay(),
					SWT.ON_TOP | SWT.NO_TRIM);
			defaultShell.setBounds(x, y, 0, 0);
			defaultShell.open();
		}
		return defaultShell;
	}

	public static Control getControl(IActivity activity) {
		// Activities without attribute support never carry a control, so null is returned.
		if (!(activity instanceof IAttributeSupport)) {
			return null;
		}
		// Assumes the attribute holds a Control; any other stored value throws ClassCastException.
		return (Control) ((IAttributeSupport) activity)
				.getAttribute(ATTR_CONTROL);
	}

	public static Shell getParentShell() {
		return getShell(ActivityEnvironment.get().getActiveActivity());
	}

	public static Shell getParentShellOrDefault() {
		Shell shell = getParentShell();
		if (shell == null || shell.isDisposed()) {
			shell = DisplayProvider.get().getDisplay().getActiveShell();
			if (shell != null) {
				// JFace stores the window as the shell's data, so this detects a progress monitor
				// dialog and uses its parent shell instead of attaching to it.
				if (shell.getData() instanceof ProgressMonitorDialog) {
					shell = (Shell) shell.getParent();
				}
			}
			// Also covers a progress dialog whose parent is null; the default shell is used then.
			if (shell == null || shell.isDisposed()) {
				shell = createDefaultShell();
			}
		}
		return shell;
	}

	public static Shell getShell(IActivity activity) {
		final Control control = getControl(activity);
		if (control == null) {
			return null;
		}
		// A Shell is returned without a disposal check; getShellOrDefault checks it afterwards.
		if (control instanceof Shell) {
			return (Shell) control;
		}
		if (control.isDisposed()) {
			return null;
		}
		// control.getShell is read through syncExec on the control's display, so it runs on the UI
		// thread and this call waits until it has.
		CallableAdapter task = new CallableAdapter() {
			@Override
			public Shell call() throws Exception {
				return control.getShell();
			}
		};
		control.getDisplay().syncExec(task);
		return (Shell) task.getResultUnchecked();
	}

	public static Shell getShellOrDefault(IActivity activity) {
		Shell shell = getShell(activity);
		if (shell == null || shell.isDisposed()) {
			shell = getParentShellOrDefault();
		}
		return shell;
	}

	public static void setControl(IActivity activity, Control control) {
		// For activities without attribute support this quietly does nothing, so getControl keeps
		// returning null for them.
		if (!(activity instanceof IAttributeSupport)) {
			return;
		}
		((IAttributeSupport) activity).setAttribute(ATTR_CONTROL, control);
	}

	private SWTActivityTools() {
		super();
	}

}
