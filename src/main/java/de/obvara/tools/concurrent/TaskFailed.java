package de.obvara.tools.concurrent;

import java.util.concurrent.CancellationException;

/**
 * The failure of a task as handed to {@link ITaskCallback#failed(TaskFailed)}. The cause is the
 * exception the task failed with, a {@link CancellationException} for a cancelled task.
 */
public class TaskFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskFailed(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * <code>true</code> if the task was cancelled rather than failed.
	 */
	public boolean isCancellation() {
		return getCause() instanceof CancellationException;
	}

}
