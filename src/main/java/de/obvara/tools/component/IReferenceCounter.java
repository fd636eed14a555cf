package de.obvara.tools.component;

import de.obvara.tools.attribute.Attribute;

/**
 * An object that counts its users. Each {@link #acquire()} must be balanced
 * by a {@link #release(Object)}; the object may free itself when the count
 * drops to zero.
 */
public interface IReferenceCounter {

	/**
	 * The attribute of the change events fired when the count changes.
	 */
	public static final Attribute ATTR_REFERENCECOUNT = new Attribute("referenceCount"); //$NON-NLS-1$

	/**
	 * Increment the reference count.
	 * 
	 * @return An implementation specific value, may be null.
	 */
	public Object acquire();

	/**
	 * Decrement the reference count.
	 * 
	 * @param object
	 *            An implementation specific value (like the releasing object),
	 *            may be null.
	 */
	public void release(Object object);

}
