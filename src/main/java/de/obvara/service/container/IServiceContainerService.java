package de.obvara.service.container;

import de.obvara.service.api.IService;

/**
 * A service as published in a context: its id, its path inside the context and the service
 * itself.
 */
public interface IServiceContainerService {

	public String getId();

	/**
	 * The path inside the context, "/" for the root.
	 */
	public String getPath();

	/**
	 * The service, or null for a service that is only its published resources (a web
	 * application).
	 */
	public IService getService();

}
