package de.obvara.swt.paint;

import org.eclipse.swt.widgets.Event;

/**
 * The strategy of a {@link Repainter}: it makes the task for each paint event and is told how the
 * task ended. The painting itself is done by the listeners the canvas has for the
 * {@link Repainter} events (see {@link RepaintTask}).
 */
public interface IRepaintClient {

	/**
	 * A new task for the paint <code>event</code> of the repainter's canvas; called on the UI
	 * thread.
	 */
	public RepaintTask<?> createRepaintTask(Repainter repainter, Event event);

	/**
	 * The task was cancelled (a newer paint replaced it) before its result was taken over.
	 */
	public void repaintCancelled(RepaintTask<?> task);

	/**
	 * Painting the task failed with <code>e</code>; called on the repaint thread.
	 */
	public void repaintError(RepaintTask<?> task, Throwable e);

	/**
	 * The task's result is the current image now; called on the UI thread for a task with nothing
	 * to paint, else on the repaint thread.
	 */
	public void repaintFinished(RepaintTask<?> task);

}
