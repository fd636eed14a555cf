/*
 * Holds a context's id, path and service list as given at construction, plus a mutable attribute
 * map that bindings read and write. Attribute access is synchronized on the context. The service
 * list is kept and returned as it was handed in.
 */
package de.obvara.service.container;

import de.obvara.tools.attribute.Attribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default {@link IServiceContainerContext}: a fixed list of services below a path.
 */
public class ServiceContainerContext implements IServiceContainerContext {

	private final String id;

	private final String path;

	private final List<IServiceContainerService> services;

	/**
	 * Setting an attribute again replaces its value; an attribute that was never set reads as
	 * null.
	 */
	private final Map<Attribute, Object> attributes = new HashMap<>();

	public ServiceContainerContext(String id, String path, List<IServiceContainerService> services) {
		this.id = id;
		this.path = path;
		this.services = services;
	}

	@Override
	public synchronized Object getAttribute(Attribute attribute) {
		return attributes.get(attribute);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public List<IServiceContainerService> getServices() {
		return services;
	}

	@Override
	public synchronized void setAttribute(Attribute attribute, Object value) {
		attributes.put(attribute, value);
	}

}
