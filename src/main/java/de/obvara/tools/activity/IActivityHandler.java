package de.obvara.tools.activity;

/**
 * Performs activities: shows them to the user and completes them with the user's answer.
 */
public interface IActivityHandler {

	/**
	 * Take over <code>activity</code>. The handler completes the activity, at once or later.
	 */
	public <R> void activityEnter(IActivity<R> activity);

}
