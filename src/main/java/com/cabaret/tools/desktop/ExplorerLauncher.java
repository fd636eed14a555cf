package com.cabaret.tools.desktop;

import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Shows a folder (or file) in the desktop's file manager, through <code>xdg-open</code>. If that
 * can't be run or fails, the user is told through the {@link Reporter}.
 */
public class ExplorerLauncher {

	/**
	 * The command that hands a path to the desktop.
	 */
	private static final String COMMAND = "xdg-open"; //$NON-NLS-1$

	public ExplorerLauncher() {
		super();
	}

	/**
	 * Start showing <code>path</code>; returns at once.
	 */
	public void launch(String path) {
		Process process;
		try {
			process = new ProcessBuilder(COMMAND, path).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			PACKAGE.Log.log(Level.WARN, "can't run {} for '{}'", COMMAND, path, e); //$NON-NLS-1$
			Reporter.get().reportError(PACKAGE.Messages.getString("ExplorerLauncher.Title"), //$NON-NLS-1$
					PACKAGE.Messages.getString("ExplorerLauncher.MsgMissing", COMMAND, path), e, 0); //$NON-NLS-1$
			return;
		}
		process.onExit().thenAccept(done -> {
			if (done.exitValue() != 0) {
				PACKAGE.Log.log(Level.WARN, "{} '{}' ended with {}", COMMAND, path, done.exitValue()); //$NON-NLS-1$
				Reporter.get().reportError(PACKAGE.Messages.getString("ExplorerLauncher.Title"), //$NON-NLS-1$
						PACKAGE.Messages.getString("ExplorerLauncher.MsgFailed", path, done.exitValue()), null, 0); //$NON-NLS-1$
			}
		});
	}

}
