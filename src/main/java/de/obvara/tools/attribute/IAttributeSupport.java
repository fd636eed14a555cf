package de.obvara.tools.attribute;

/**
 * An object that carries arbitrary attributes, for example as a memo for
 * code that works with it.
 */
public interface IAttributeSupport {

	/**
	 * The value stored under <code>key</code> or null.
	 */
	public Object getAttribute(Object key);

	/**
	 * Store <code>value</code> under <code>key</code> and return the previous
	 * value. A null value clears the attribute.
	 */
	public Object setAttribute(Object key, Object value);

}
