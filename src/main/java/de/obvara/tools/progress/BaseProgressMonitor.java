package de.obvara.tools.progress;

/**
 * A progress monitor that only keeps the reported state, to be read back by its getters.
 */
public class BaseProgressMonitor implements IProgressMonitor {

	private String taskName;

	private float totalWork;

	private float work;

	private String subTaskName;

	public BaseProgressMonitor() {
		super();
	}

	@Override
	public synchronized void begin(String taskName, float totalWork) {
		this.taskName = taskName;
		this.totalWork = totalWork;
		this.work = 0;
	}

	@Override
	public void end() {
	}

	public synchronized String getSubTaskName() {
		return subTaskName;
	}

	public synchronized String getTaskName() {
		return taskName;
	}

	public synchronized float getTotalWork() {
		return totalWork;
	}

	/**
	 * The work done so far.
	 */
	public synchronized float getWork() {
		return work;
	}

	/**
	 * Never cancelled.
	 */
	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public synchronized void subTask(String name) {
		this.subTaskName = name;
	}

	@Override
	public synchronized void worked(float work) {
		this.work += work;
	}

}
