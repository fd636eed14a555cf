package de.obvara.tools.progress;

/**
 * Is told the progress of a piece of work: {@link #begin(String, float)} once with the total amount
 * of work, then {@link #subTask(String)} and {@link #worked(float)} increments, and {@link #end()}
 * when the work is over. The worker asks {@link #isCancelled()} to stop early.
 */
public interface IProgressMonitor {

	/**
	 * Start the work. <code>taskName</code> may be null or empty.
	 */
	public void begin(String taskName, float totalWork);

	/**
	 * The work is over.
	 */
	public void end();

	/**
	 * <code>true</code> if the work should stop.
	 */
	public boolean isCancelled();

	/**
	 * The name of the step now running.
	 */
	public void subTask(String name);

	/**
	 * Add <code>work</code> to the work done (negative values take back work).
	 */
	public void worked(float work);

}
