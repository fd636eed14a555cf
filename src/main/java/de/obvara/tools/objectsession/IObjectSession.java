package de.obvara.tools.objectsession;

/**
 * Records the state of objects before they change, so a rollback can restore
 * it.
 */
public interface IObjectSession {

	/**
	 * Tell the session that <code>object</code> is about to change. The first
	 * call for an object in a unit of work saves its state; later calls do
	 * nothing.
	 *
	 * @throws ObjectSessionException
	 *             if the object can't save its state
	 */
	public void change(Object object) throws ObjectSessionException;

}
