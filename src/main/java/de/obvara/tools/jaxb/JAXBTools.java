package de.obvara.tools.jaxb;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers for JAXB. The contexts are created once per class and kept.
 */
public class JAXBTools {

	private static final Map<Class<?>, JAXBContext> Contexts = new ConcurrentHashMap<>();

	private static JAXBContext getContext(Class<?> clazz) throws JAXBException {
		JAXBContext context = Contexts.get(clazz);
		if (context == null) {
			context = JAXBContext.newInstance(clazz);
			Contexts.put(clazz, context);
		}
		return context;
	}

	/**
	 * A new unmarshaller for <code>clazz</code> (unmarshallers are not thread safe).
	 */
	public static Unmarshaller getUnmarshaller(Class<?> clazz) throws JAXBException {
		return getContext(clazz).createUnmarshaller();
	}

}
