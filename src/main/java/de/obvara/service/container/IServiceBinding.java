package de.obvara.service.container;

import de.obvara.service.api.ServiceException;

/**
 * Publishes a service of a context through the protocol of its container.
 */
public interface IServiceBinding {

	public void bind(IServiceContainerService service, IServiceContainerContext context)
			throws ServiceException;

}
