/*
 * Publishes a container service as a CXF web-service endpoint at this servlet's root. init runs
 * CXF's setup, which also copies bus.properties into the bus, and then createEndpoint. That method
 * builds the invoker by reflection, hands it the container service and publishes it. It then
 * attaches request and response logging interceptors plus a header-marking interceptor. destroy
 * stops the endpoint before CXF tears the servlet down, and the container service must be set
 * before init.
 */
package de.obvara.service.servlet.cxf;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.cxf.CommonLoggingInterceptor;
import de.obvara.web.service.cxf.LoggingInInterceptor;
import de.obvara.web.service.cxf.LoggingOutInterceptor;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.cxf.BusFactory;
import org.apache.cxf.interceptor.InterceptorProvider;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.cxf.ws.addressing.Names;

/**
 * Expose a provided {@link IServiceContainerService} using a CXF endpoint.
 */
public class ServiceServlet extends CXFNonSpringServlet implements
		IServiceContainerServiceServlet {
	protected static final String ATTR_SESSION = "session";

	private static final ILogger Log = PACKAGE.Log;

	private static final String SERVLET_BUS_PROPERTIES_RESOURCE = "/cxf/bus.properties";

	private IServiceContainerService serviceContainerService;

	private Endpoint endpoint;

	/**
	 * Limit passed to both logging interceptors (10 * 1024 = 10240). Set it before init, because
	 * it is only read while the endpoint is built.
	 */
	private int maxLogEntrySize = 10 * 1024;

	public ServiceServlet() {
		super();
	}

	protected void createEndpoint() throws ServletException {
		// A second call without destroyEndpoint in between is refused, so init cannot publish
		// twice.
		if (endpoint != null) {
			throw new IllegalStateException("endpoint already created");
		}
		// Publishing uses the default bus, so the relative address "/" is bound to this servlet's
		// bus.
		BusFactory.setDefaultBus(getBus());
		ServiceInvoker serviceInvoker = createServiceInvoker();
		// The invoker gets whatever service is set at this point; a service set after init does
		// not reach it.
		serviceInvoker.setServiceContainerService(getServiceContainerService());

		endpoint = Endpoint.publish("/", serviceInvoker);

		//
		// configure the request logging
		InterceptorProvider inInterceptors = (InterceptorProvider) endpoint;
		CommonLoggingInterceptor inInterceptor = new LoggingInInterceptor(
				getMaxLogEntrySize());
		inInterceptor.setLogLevel(Level.TRACE);
		inInterceptors.getInInterceptors().add(inInterceptor);

		/*
		 * mark some known header elements as "understood"
		 */
		MarkUnderstoodInterceptor markUnderstoodInterceptor = new MarkUnderstoodInterceptor();
		markUnderstoodInterceptor.addHeader(Names.WSA_TO_QNAME);
		markUnderstoodInterceptor.addHeader(Names.WSA_FROM_QNAME);
		markUnderstoodInterceptor.addHeader(Names.WSA_REPLYTO_QNAME);
		markUnderstoodInterceptor.addHeader(Names.WSA_FAULTTO_QNAME);
		markUnderstoodInterceptor.addHeader(Names.WSA_ACTION_QNAME);
		markUnderstoodInterceptor.addHeader(Names.WSA_MESSAGEID_QNAME);
		// the same headers in the 2004/08 addressing namespace
		markUnderstoodInterceptor.addHeader(new QName(
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "To"));
		markUnderstoodInterceptor.addHeader(new QName(
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "From"));
		markUnderstoodInterceptor.addHeader(new QName(
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "ReplyTo"));
		markUnderstoodInterceptor.addHeader(new QName(
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "FaultTo"));
		markUnderstoodInterceptor.addHeader(new QName(
				"http://schemas.xmlsoap.org/ws/2004/08/addressing", "Action"));
		markUnderstoodInterceptor
				.addHeader(new QName(
						"http://schemas.xmlsoap.org/ws/2004/08/addressing",
						"MessageID"));
		inInterceptors.getInInterceptors().add(markUnderstoodInterceptor);

		// configure the response logging
		CommonLoggingInterceptor outInterceptor = new LoggingOutInterceptor(
				getMaxLogEntrySize());
		outInterceptor.setLogLevel(Level.TRACE);
		inInterceptors.getOutInterceptors().add(outInterceptor);

	}

	protected ServiceInvoker createServiceInvoker() throws ServletException {
		ServiceInvoker webApi;
		try {
			// The invoker class is loaded with this servlet's class loader; if it cannot be
			// created, init fails with a ServletException.
			webApi = ObjectTools.createObject(
					"com.cabaret.api.webservice.impl.CallServiceServiceInvoker",
					ServiceInvoker.class, getClass().getClassLoader());
		} catch (ObjectCreationException e) {
			throw new ServletException(e);
		}
		return webApi;
	}

	@Override
	public void destroy() {
		// The endpoint is stopped first, while the CXF bus still exists.
		destroyEndpoint();
		super.destroy();
	}

	protected void destroyEndpoint() {
		if (endpoint == null) {
			return;
		}
		endpoint.stop();
		// Clearing the field lets createEndpoint run again later.
		endpoint = null;
	}

	@Override
	protected void finalizeServletInit(ServletConfig sc) throws ServletException {
		super.finalizeServletInit(sc);
		// The WEB-INF copy wins; the other location is tried only when it is absent.
		InputStream configProperties = getResourceAsStream("/WEB-INF/cxf/bus.properties");
		if (configProperties == null) {
			configProperties = getResourceAsStream(SERVLET_BUS_PROPERTIES_RESOURCE);
		}
		if (configProperties != null) {
			// The try-with-resources closes the stream, and a read error only logs a warning
			// without failing init.
			try (InputStream in = configProperties) {
				Properties props = new Properties();
				props.load(configProperties);
				Map<String, Object> map = getBus().getProperties();
				for (String name : props.stringPropertyNames()) {
					// Each entry overwrites any bus property with the same name.
					map.put(name, props.getProperty(name));
				}
			} catch (IOException e) {
				Log.warn(e.getMessage());
			}
		}
	}

	public int getMaxLogEntrySize() {
		return this.maxLogEntrySize;
	}

	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		createEndpoint();
	}

	public void setMaxLogEntrySize(int maxLogEntrySize) {
		this.maxLogEntrySize = maxLogEntrySize;
	}

	@Override
	public void setServiceContainerService(
			IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}

}
