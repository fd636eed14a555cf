package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.security.GeneralSecurityException;

/**
 * Helpers to read typed values from the attributes of an {@link IElement} and to create objects
 * described by elements.
 */
public class ElementTools {

	/**
	 * The attribute naming the class of the object an element describes.
	 */
	private static final String A_CLASS = "class"; //$NON-NLS-1$

	/**
	 * The class named by the attribute <code>attribute</code> of <code>element</code>.
	 * 
	 * @return The class or null if the attribute is missing or empty
	 * @throws ObjectCreationException
	 *             if the class is not found or not a subtype of <code>type</code>
	 */
	public static <T> Class<? extends T> createClass(IElement element, String attribute,
			Class<T> type, ClassLoader classLoader) throws ObjectCreationException {
		String className = element.attributeValue(attribute, null);
		if (className == null || className.isBlank()) {
			return null;
		}
		return ClassTools.createClass(className, type, classLoader);
	}

	/**
	 * Create the object described by <code>element</code>: an instance of the class named by its
	 * "class" attribute. The context is handed to an {@link IContextSupport}, an
	 * {@link IElementConfigurable} is configured with the element, and then each named value of
	 * <code>args</code> (may be null) is set as a property.
	 */
	public static <T> T createObject(IElement element, Class<T> type, Object context, IArgs args)
			throws ObjectCreationException {
		String className = element.attributeValue(A_CLASS, null);
		T object = ObjectTools.createObject(className, type, null);
		if (object instanceof IContextSupport) {
			((IContextSupport) object).setContext(context);
		}
		if (object instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) object).configure(element);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException("can't configure '" + className + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (args != null) {
			for (String name : args.names()) {
				try {
					ObjectTools.set(object, name, args.get(name));
				} catch (FieldException e) {
					throw new ObjectCreationException("can't set '" + name + "' of '" + className + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		return object;
	}

	/**
	 * @return The attribute as boolean ("true" ignoring case is true) or
	 *         <code>defaultValue</code> if it is missing.
	 */
	public static boolean getBoolean(IElement element, String name, boolean defaultValue) {
		String value = element.attributeValue(name, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * @return The attribute as int or <code>defaultValue</code> if it is missing or no number.
	 */
	public static int getInt(IElement element, String name, int defaultValue) {
		String value = element.attributeValue(name, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return The attribute wrapped (hidden) in a {@link Secret} or <code>defaultValue</code> if
	 *         it is missing.
	 */
	public static Secret getSecretHide(IElement element, String name, Secret defaultValue) {
		String value = element.attributeValue(name, null);
		return value == null ? defaultValue : Secret.hide(value.toCharArray());
	}

	/**
	 * @return The attribute or <code>defaultValue</code> if it is missing.
	 */
	public static String getString(IElement element, String name, String defaultValue) {
		return element.attributeValue(name, defaultValue);
	}

	/**
	 * Write <code>secret</code> as the attribute <code>name</code>, in the form
	 * {@link #getSecretHide(IElement, String, Secret)} reads back. A null or empty secret writes
	 * no attribute.
	 * 
	 * @throws ElementSerializationException
	 *             if the secret was cleared
	 */
	public static void putSecretTemplate(IElement element, String name, Secret secret)
			throws ElementSerializationException {
		String value;
		try {
			value = secret == null ? null : secret.getString();
		} catch (GeneralSecurityException e) {
			throw new ElementSerializationException("can't write secret '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		element.setAttributeValue(name, value == null || value.isEmpty() ? null : value);
	}

}
