package de.obvara.service.container;

/**
 * Creates the binding a container publishes each of its services with.
 */
public interface IServiceBindingFactory {

	public IServiceBinding createBinding(IServiceContainerContainer container);

}
