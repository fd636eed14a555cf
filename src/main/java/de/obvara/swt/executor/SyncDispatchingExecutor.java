/*
 * Runs each command on the wrapped executor and blocks the caller until it completes; on Windows,
 * while the command is still running, the calling thread keeps dispatching SWT events.
 */
package de.obvara.swt.executor;

import de.obvara.tools.system.SystemTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Display;

public class SyncDispatchingExecutor implements Executor {

	private final ILogger Log = LogTools.getLogger(SyncDispatchingExecutor.class);

	private final Executor executor;

	public SyncDispatchingExecutor(final Executor executor) {
		this.executor = executor;
	}

	@Override
	public void execute(final Runnable command) {
		Log.log(Level.DEBUG, "executor " + getClass().getName()
				+ " executing runnable", new Object[0]);
		CompletableFuture<Void> cf = CompletableFuture.runAsync(command,
				executor);
		if (cf.isDone() || !SystemTools.isWindows()) {
			// already finished or no event dispatching needed: just wait
			try {
				// Failures of the command are swallowed here, and execute returns normally either
				// way.
				cf.get();
			} catch (Exception e) {
				// ignore
			}
		} else {
			Display current = Display.getCurrent();
			// If this thread has no display, a temporary one is created and then disposed in the
			// finally block.
			Display display = current == null ? new Display() : current;
			cf
					.whenComplete((BiConsumer<? super Void, ? super Throwable>) (
							x, y) -> {
						// Waking the display ends its sleep so the loop sees the completion.
						display.wake();
					});
			Log.log(Level.DEBUG, "executor " + getClass().getName()
					+ " dispatching events", new Object[0]);
			try {
				while (!cf.isDone()) {
					if (!display.readAndDispatch())
						display.sleep();
				}
			} finally {
				if (current == null)
					display.dispose();
			}
		}
	}

}
