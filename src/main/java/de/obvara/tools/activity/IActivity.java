package de.obvara.tools.activity;

import java.util.concurrent.Future;

/**
 * An interaction with the user (or a report to the user) that runs until it is completed by its
 * handler. {@link #enter()} hands it to its {@link IActivityHandler}; the result is read through
 * {@link Future}.
 * 
 * @param <R>
 *            The result type
 */
public interface IActivity<R> extends Future<R> {

	/**
	 * Hand this activity to its handler; see {@link ActivityEnvironment}.
	 */
	public void enter();

	/**
	 * The activity this one belongs to, or null.
	 */
	public IActivity<?> getParent();

}
