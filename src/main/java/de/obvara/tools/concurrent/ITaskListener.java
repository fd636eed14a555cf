package de.obvara.tools.concurrent;

/**
 * An {@link ITaskCallback} that is also told when the task starts running.
 * 
 * @param <R>
 *            The result type
 */
public interface ITaskListener<R> extends ITaskCallback<R> {

	public void started();

}
