/*
 * Mounts a service as a Jetty web application: bind builds a WebAppContext from a base folder and
 * adds it to the container's handlers. The folder name is the configured webapp dir, or the
 * service id when that is empty. It is resolved through the service's locator factory when the
 * service offers one, and otherwise under the file environment's base directory.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceBinding;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceFactory;

public class WebappServiceBinding extends
		CommonServiceBinding<JettyServiceContainer> {

	/**
	 * Optional folder name that overrides the service id; an empty or null value falls back to the
	 * id.
	 */
	private String webappDir;

	public WebappServiceBinding(JettyServiceContainer container) {
		super(container);
	}

	@Override
	public void bind(IServiceContainerService service,
			IServiceContainerContext context) throws ServiceException {
		WebAppContext webapp = new WebAppContext();
		webapp.setBaseResource(getBaseResource(service));
		// The descriptor is always WEB-INF/web.xml below the base resource, so getBaseResource
		// must resolve to the webapp root and not to WEB-INF.
		webapp.setDescriptor(webapp.getBaseResource().resolve("WEB-INF/web.xml").getURI().toString());
		webapp.setContextPath(service.getPath());
		// Jetty then looks classes up in the parent class loader before the webapp's own.
		webapp.setParentLoaderPriority(true);
		getContainer().addHandler(webapp);
	}

	protected Resource getBaseResource(IServiceContainerService service)
			throws ServiceException {
		String folderName = getWebappFolderName(service);
		IService delegate = service.getService();
		// Example: with no webapp dir and service id "shop", a locator-backed service resolves
		// "shop" through its locator. Any other service gets <baseDir>/shop.
		if (delegate instanceof ILocatorFactorySupport) {
			//
			// If we can access a locator factory, we use it to ask for the real
			// resource.
			//
			ILocatorFactory localLocatorFactory = ((ILocatorFactorySupport) delegate)
					.getLocatorFactory();
			ILocator locator;
			try {
				locator = localLocatorFactory.createLocator(folderName);
			} catch (IOException e) {
				// A failed locator lookup aborts bind, so no handler is added.
				throw new ServiceException(e);
			}
			return ResourceFactory.root().newResource(locator.getFullName());
		}
		//
		// If there is no locator factory support, we try the file system.
		//
		return ResourceFactory
				.root()
				.newResource(
						Path.of(FileEnvironment.get().getBaseDir()
								.getAbsolutePath()).resolve(folderName));
	}

	public String getWebappDir() {
		return webappDir;
	}

	protected String getWebappFolderName(IServiceContainerService service) {
		if (!StringTools.isEmpty(getWebappDir())) {
			return getWebappDir();
		}
		return service.getId();
	}

	public void setWebappDir(String webappDir) {
		this.webappDir = webappDir;
	}

}
