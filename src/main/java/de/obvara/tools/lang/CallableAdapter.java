package de.obvara.tools.lang;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that can be run as a {@link Runnable}, for example by a
 * UI thread's synchronous executor. {@link #run()} calls {@link #call()} and
 * keeps its result or exception for {@link #getResultUnchecked()}.
 * 
 * @param <T>
 *            The result type
 */
public abstract class CallableAdapter<T> implements Callable<T>, Runnable {

	private T result;

	private Throwable exception;

	/**
	 * The result of the last {@link #run()}. An exception thrown by
	 * {@link #call()} is thrown here, a checked one wrapped in a
	 * {@link RuntimeException}.
	 */
	public T getResultUnchecked() {
		if (exception instanceof RuntimeException) {
			throw (RuntimeException) exception;
		}
		if (exception instanceof Error) {
			throw (Error) exception;
		}
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	@Override
	public void run() {
		result = null;
		exception = null;
		try {
			result = call();
		} catch (Throwable e) {
			exception = e;
		}
	}

}
