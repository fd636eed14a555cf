package de.obvara.tools.reflect;

/**
 * Navigates a one-to-many relation: returns the related objects of an owner object.
 */
public interface IRelationHandler {

	/**
	 * @param owner
	 *            the owner object, may be null
	 * @return The related objects, never null
	 */
	public Object[] get(Object owner);

}
