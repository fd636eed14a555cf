package de.obvara.service.container;

import de.obvara.tools.attribute.Attribute;

import java.util.List;

/**
 * A group of services published below a common path of a container. The attributes carry what
 * the container sets up for the context to its bindings.
 */
public interface IServiceContainerContext {

	public Object getAttribute(Attribute attribute);

	public String getId();

	/**
	 * The path of the context, "/" for the root.
	 */
	public String getPath();

	public List<IServiceContainerService> getServices();

	public void setAttribute(Attribute attribute, Object value);

}
