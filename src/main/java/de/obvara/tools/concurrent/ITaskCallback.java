package de.obvara.tools.concurrent;

/**
 * Is told the outcome of a task: its result, or the failure (a cancellation included).
 * 
 * @param <R>
 *            The result type
 */
public interface ITaskCallback<R> {

	/**
	 * The task failed or was cancelled ({@link TaskFailed#isCancellation()}).
	 */
	public void failed(TaskFailed failed);

	public void finished(R result);

}
