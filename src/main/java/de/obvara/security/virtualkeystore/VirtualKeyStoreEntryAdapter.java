/*
 * Reads a key store entry from a DOM element whose "type" attribute names the entry's class. The
 * element gains a "class" attribute holding the mapped name, and the class is resolved from it and
 * checked against IVirtualKeyStoreEntry. An unmarshaller for that class, which tolerates
 * "unexpected element" events, then parses the element on a shared daemon thread pool while the
 * caller waits for the result.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.jaxb.JAXBTools;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.ValidationEvent;
import jakarta.xml.bind.ValidationEventHandler;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

public class VirtualKeyStoreEntryAdapter extends
		XmlAdapter<Object, IVirtualKeyStoreEntry> {

	/**
	 * One pool shared by every adapter instance, created on first use by getExecutorService.
	 */
	private static ExecutorService executorService;

	protected static ExecutorService getExecutorService() {
		if (executorService == null) {
			// Daemon threads keep idle pool threads from holding the JVM open at exit.
			executorService = Executors.newCachedThreadPool(ThreadTools
					.newThreadFactoryDaemon("VirtualKeyStore unmarshaller"));
		}
		return executorService;
	}

	public VirtualKeyStoreEntryAdapter() {
		super();
	}

	@Override
	public Object marshal(IVirtualKeyStoreEntry keyStoreEntry) throws Exception {
		return null;
	}

	@Override
	public IVirtualKeyStoreEntry unmarshal(Object v) throws Exception {
		Element element = (Element) v;
		String className = element.getAttribute("type");
		// Type names under de.obvara.tools.security. are mapped onto de.obvara.security.
		// before the class is loaded.
		if (className.startsWith("de.obvara.tools.security.")) {
			// replace rewrites every occurrence of the prefix, so de.obvara.tools.security.Foo
			// becomes de.obvara.security.Foo.
			className = className.replace("de.obvara.tools.security.",
					"de.obvara.security.");
		}
		// The caller's element is modified here because ElementTools.createClass below reads the
		// class name from the "class" attribute.
		element.setAttribute("class", className);
		Class clazz = ElementTools.createClass(new ElementElementAdapter(
				element, null),
				"class", IVirtualKeyStoreEntry.class, null);
		// A class that cannot be resolved, or one outside the entry hierarchy, is rejected before
		// any unmarshalling starts.
		if (clazz == null || !IVirtualKeyStoreEntry.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException("type " + className
					+ " is not a virtual key store entry");
		}
		Unmarshaller unmarshaller = JAXBTools.getUnmarshaller(clazz);
		unmarshaller.setEventHandler(new ValidationEventHandler() {

			@Override
			public boolean handleEvent(ValidationEvent event) {
				// Returning true lets JAXB continue past unknown elements; any other event returns
				// false, which makes unmarshalling fail with an exception.
				if (event.getMessage().indexOf("unexpected element") >= 0) {
					return true;
				} else {
					return false;
				}
			}
		});
		return unmarshal(unmarshaller, element, clazz);
	}

	protected IVirtualKeyStoreEntry unmarshal(final Unmarshaller unmarshaller,
			final Element element, final Class clazz) throws Exception {
		// the unmarshalling is delegated to a separate daemon thread
		Object result = getExecutorService().submit(
				new Callable<IVirtualKeyStoreEntry>() {

					@Override
					public IVirtualKeyStoreEntry call() throws Exception {
						Object value = unmarshaller.unmarshal(element, clazz);
						// Unmarshalling with a declared type yields a JAXBElement wrapper, so the
						// entry is its value.
						if (value instanceof JAXBElement) {
							return (IVirtualKeyStoreEntry) ((JAXBElement) value)
									.getValue();
						}
						return (IVirtualKeyStoreEntry) value;
					}
				}).get();
		return (IVirtualKeyStoreEntry) result;
	}

}
