package de.obvara.service.cxf.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.functor.IArgs;

import jakarta.jws.WebMethod;

/**
 * The base of the SOAP endpoint implementors the CXF protocol servlet publishes: it calls the
 * container service it is handed.
 */
public class ServiceInvoker {

	private IServiceContainerService serviceContainerService;

	public ServiceInvoker() {
		super();
	}

	@WebMethod(exclude = true)
	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	/**
	 * Call <code>operation</code> of the container service.
	 * 
	 * @throws ServiceException
	 *             if the container service has no {@link IService} or the call fails
	 */
	protected Object invoke(String operation, IArgs args) throws ServiceException {
		IService service = getServiceContainerService().getService();
		if (service == null) {
			throw new ServiceException("service '" + getServiceContainerService().getId() + "' has no operations"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return service.call(operation, args);
	}

	@WebMethod(exclude = true)
	public void setServiceContainerService(IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}

}
