/*
 * Holds a published service's id, its path within the context and the IService, which may be null.
 * CommonServiceContainer.configure builds one of these for each "service" element.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;

/**
 * The default {@link IServiceContainerService}.
 */
public class ServiceContainerService implements IServiceContainerService {

	private final String id;

	private final String path;

	private final IService service;

	public ServiceContainerService(String id, String path, IService service) {
		this.id = id;
		this.path = path;
		this.service = service;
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
	public IService getService() {
		return service;
	}

}
