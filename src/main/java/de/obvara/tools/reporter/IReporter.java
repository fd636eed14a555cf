package de.obvara.tools.reporter;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;

/**
 * Reports activities, errors, messages and status to the user.
 * <p>
 * The meaning of <code>flags</code> is the reporter's; e.g. a reporter may take bit 1 to show a
 * dialog and bit 2 to beep. 0 always gives the plain report.
 */
public interface IReporter {

	/**
	 * An activity starts; the returned monitor is told its progress and its end.
	 */
	public IProgressMonitor reportActivityStart(IMessage message, int flags);

	/**
	 * @param title
	 *            a title or context, may be null
	 * @param throwable
	 *            the cause, may be null
	 */
	public void reportError(String title, String message, Throwable throwable, int flags);

	/**
	 * @param title
	 *            a title, may be null
	 */
	public void reportMessage(String title, String message, int flags);

	public void reportStatus(String message, int flags);

}
