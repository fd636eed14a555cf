package de.obvara.tools.facade;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper for facades: plain views of Java objects for scripts.
 */
public class FacadeTools {

	/**
	 * A read only map of the readable bean properties of <code>object</code>
	 * (without "class"), read now. A script reads them as
	 * <code>event.source</code>. A property whose getter fails is left out.
	 *
	 * @throws IllegalArgumentException
	 *             if the class of the object can't be introspected
	 */
	public static Map<String, Object> createFacade(Object object) {
		BeanInfo info;
		try {
			info = Introspector.getBeanInfo(object.getClass(), Object.class);
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException("can't create facade for " + object, e);
		}
		Map<String, Object> result = new LinkedHashMap<>();
		for (PropertyDescriptor property : info.getPropertyDescriptors()) {
			if (property.getReadMethod() == null) {
				continue;
			}
			try {
				result.put(property.getName(), property.getReadMethod().invoke(object));
			} catch (ReflectiveOperationException | RuntimeException e) {
				// leave the property out
			}
		}
		return Collections.unmodifiableMap(result);
	}

	private FacadeTools() {
	}

}
