package de.obvara.tools.reflect;

/**
 * An object that resolves named values itself. {@link ObjectTools#get(Object, String)} and
 * {@link ObjectTools#set(Object, String, Object)} use this instead of reflection.
 */
public interface IBasicAccessSupport {

	public Object basicGetValue(String name) throws FieldException;

	/**
	 * @return The previous value (if known)
	 */
	public Object basicSetValue(String name, Object value) throws FieldException;

}
