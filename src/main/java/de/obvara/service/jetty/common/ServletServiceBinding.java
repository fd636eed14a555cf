/*
 * Registers one servlet per service inside the ServletContextHandler that
 * JettyServiceContainer.publishServices stored under ATTR_CONTEXT. The servlet is a ServiceServlet
 * unless the container names a protocol servlet class, and it is mapped to everything under its
 * service path.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceBinding;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.service.servlet.sif.ServiceServlet;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;

/**
 * The binding that creates a servlet for each service construct.
 */
public class ServletServiceBinding extends
		CommonServiceBinding<JettyServiceContainer> {

	/**
	 * Construct an instance.
	 */
	public ServletServiceBinding(JettyServiceContainer container) {
		super(container);
	}

	/**
	 * Bind a service into its servlet context environment.
	 * 
	 */
	@Override
	public void bind(IServiceContainerService service,
			IServiceContainerContext context) throws ServiceException {
		// publishServices must already have stored the handler for this context, since the servlet
		// is added to it below.
		ServletContextHandler servletContext = (ServletContextHandler) context
				.getAttribute(JettyServiceContainer.ATTR_CONTEXT);
		IServiceContainerServiceServlet servlet;
		try {
			// A named class is created through the container's class loader and must implement
			// IServiceContainerServiceServlet. A creation failure is wrapped in ServiceException,
			// and nothing is registered.
			if (StringTools.isEmpty(getContainer()
					.getProtocolServletClassName())) {
				servlet = new ServiceServlet();
			} else {
				servlet = (IServiceContainerServiceServlet) ObjectTools
						.createObject(getContainer()
								.getProtocolServletClassName(),
								IServiceContainerServiceServlet.class,
								getContainer().getClassLoader());
			}
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
		servlet.setServiceContainerService(service);
		// map the servlet to everything below the service path
		String path = service.getPath();
		String pathSpec;
		if (path.equals("/")) {
			pathSpec = "/*";
		} else {
			pathSpec = path + "/*";
		}
		ServletHolder servletHolder = new ServletHolder(servlet);
		servletContext.addServlet(servletHolder, pathSpec);
	}

}
