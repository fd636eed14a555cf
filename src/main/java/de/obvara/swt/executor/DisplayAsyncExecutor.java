package de.obvara.swt.executor;

import de.obvara.swt.context.DisplayProvider;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;

/**
 * Runs each command later on the UI thread of the application's display
 * ({@link Display#asyncExec(Runnable)}); <code>execute</code> returns at once.
 */
public class DisplayAsyncExecutor implements Executor {

	@Override
	public void execute(final Runnable command) {
		DisplayProvider.get().getDisplay().asyncExec(command);
	}

}
