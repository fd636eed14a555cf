package de.obvara.tools.provider;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Helper for finding the providers of a service type declared in
 * <code>META-INF/services/&lt;type name&gt;</code> on the class path.
 */
public class ProviderTools {

	/**
	 * New instances of the providers of <code>type</code>, in the order of their declaration.
	 */
	public static <T> Iterator<T> providers(Class<T> type) {
		return ServiceLoader.load(type, ProviderTools.class.getClassLoader()).iterator();
	}

}
