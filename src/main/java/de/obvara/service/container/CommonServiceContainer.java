package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The common part of the service containers: the contexts and services read from the
 * configuration and the life cycle that publishes them.
 * <p>
 * The configuration element names the container ("id", "host"), the session timeout in
 * milliseconds ("sessionTimeout"), optionally the binding class ("binding" element with a "class"
 * attribute; the class has a public constructor taking the container) and the contexts:
 * 
 * <pre>
 * &lt;context id="main" path="/"&gt;
 *   &lt;service id="echo" path="/echo" class="my.EchoService"/&gt;
 * &lt;/context&gt;
 * </pre>
 * 
 * A service without "class" has no {@link IService} (a web application, for example).
 * <p>
 * {@link #start()} runs {@link #basicStartBefore()}, publishes the services of each context and
 * starts the connector; {@link #stop()} stops the connector; {@link #suspend()} and
 * {@link #resume()} pause and continue the running container.
 */
public abstract class CommonServiceContainer
		implements IServiceContainerContainer, IElementConfigurable, IElementSerializable, IContextSupport {

	private static final ILogger Log = LogTools.getLogger(CommonServiceContainer.class);

	private static final String E_BINDING = "binding"; //$NON-NLS-1$

	private static final String E_CONTEXT = "context"; //$NON-NLS-1$

	private static final String E_SERVICE = "service"; //$NON-NLS-1$

	private static final String A_CLASS = "class"; //$NON-NLS-1$

	private static final String A_ID = "id"; //$NON-NLS-1$

	private static final String A_PATH = "path"; //$NON-NLS-1$

	private static final String A_HOST = "host"; //$NON-NLS-1$

	private static final String A_SESSION_TIMEOUT = "sessionTimeout"; //$NON-NLS-1$

	private String id;

	private String host;

	private Object context;

	private ExpirationPredicate sessionExpiration = new ExpireTimeout(30L * 60 * 1000);

	private String bindingClassName;

	private IServiceBindingFactory bindingFactory;

	private List<IServiceContainerContext> contexts = new ArrayList<>();

	protected CommonServiceContainer() {
		super();
	}

	/**
	 * Continue the suspended container. Nothing to do at this level.
	 */
	protected void basicResume() throws Exception {
	}

	/**
	 * Prepare the start, before any service is published. Nothing to do at this level.
	 */
	protected void basicStartBefore() throws Exception {
	}

	/**
	 * Pause the running container. Nothing to do at this level.
	 */
	protected void basicSuspend() throws Exception {
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		id = ElementTools.getString(element, A_ID, id);
		host = ElementTools.getString(element, A_HOST, host);
		String timeout = ElementTools.getString(element, A_SESSION_TIMEOUT, null);
		if (timeout != null) {
			try {
				sessionExpiration = new ExpireTimeout(Long.parseLong(timeout.trim()));
			} catch (NumberFormatException e) {
				throw new ConfigurationException("invalid " + A_SESSION_TIMEOUT + " '" + timeout + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		IElement bindingE = element.element(E_BINDING);
		if (bindingE != null) {
			bindingClassName = ElementTools.getString(bindingE, A_CLASS, null);
			try {
				bindingFactory = createBindingFactory(
						ElementTools.createClass(bindingE, A_CLASS, IServiceBinding.class, getClassLoader()));
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
		List<IServiceContainerContext> newContexts = new ArrayList<>();
		for (Iterator<IElement> i = element.elementIterator(E_CONTEXT); i.hasNext();) {
			IElement contextE = i.next();
			List<IServiceContainerService> services = new ArrayList<>();
			for (Iterator<IElement> j = contextE.elementIterator(E_SERVICE); j.hasNext();) {
				IElement serviceE = j.next();
				String serviceId = ElementTools.getString(serviceE, A_ID, null);
				IService service = null;
				if (ElementTools.getString(serviceE, A_CLASS, null) != null) {
					try {
						service = ElementTools.createObject(serviceE, IService.class, this, null);
					} catch (ObjectCreationException e) {
						throw new ConfigurationException("can't create service '" + serviceId + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				services.add(new ServiceContainerService(serviceId,
						ElementTools.getString(serviceE, A_PATH, "/" + serviceId), service)); //$NON-NLS-1$
			}
			newContexts.add(new ServiceContainerContext(ElementTools.getString(contextE, A_ID, null),
					ElementTools.getString(contextE, A_PATH, "/"), services)); //$NON-NLS-1$
		}
		contexts = newContexts;
	}

	/**
	 * A factory that creates bindings of <code>bindingClass</code> through its public constructor
	 * taking the container.
	 */
	private IServiceBindingFactory createBindingFactory(Class<? extends IServiceBinding> bindingClass)
			throws ObjectCreationException {
		for (Constructor<?> constructor : bindingClass.getConstructors()) {
			if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(this)) {
				return container -> {
					try {
						return (IServiceBinding) constructor.newInstance(container);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("can't create binding " + bindingClass.getName(), e); //$NON-NLS-1$
					}
				};
			}
		}
		throw new ObjectCreationException(bindingClass.getName() + " has no constructor taking " //$NON-NLS-1$
				+ getClass().getName());
	}

	/**
	 * The binding factory used when the configuration names no binding. None at this level.
	 */
	protected IServiceBindingFactory createDefaultBindingFactory() {
		return null;
	}

	/**
	 * Expand the "${name}" expressions in <code>text</code> from the system properties and the
	 * environment.
	 */
	protected String expand(String text) throws IOException {
		try {
			return (String) TaggedStringEvaluator
					.decorate(new IStringEvaluator[] { ExpressionEvaluator.get() }).evaluate(text, null);
		} catch (EvaluationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The class loader for the classes the configuration names.
	 */
	public ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	@Override
	public Object getContext() {
		return context;
	}

	/**
	 * The port the running container listens on, 0 if it has none.
	 */
	public int getCurrentPort() {
		return 0;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	/**
	 * The locator factory of the context the container was created in, null if it has none.
	 */
	public ILocatorFactory getLocatorFactory() {
		if (context instanceof ILocatorFactorySupport) {
			return ((ILocatorFactorySupport) context).getLocatorFactory();
		}
		return null;
	}

	/**
	 * The expiration of the sessions the container keeps for its clients.
	 */
	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	/**
	 * <code>true</code> if a service session is by default tied to the session of the protocol
	 * (one session per protocol call), <code>false</code> if the container keeps it for the client
	 * (a cookie).
	 */
	protected abstract boolean isBindToProtocolSessionDefault();

	/**
	 * Publish the services of <code>context</code>, one after the other.
	 */
	protected void publishServices(IServiceContainerContext context) throws ServiceException {
		for (IServiceContainerService service : context.getServices()) {
			publishServices(context, service);
		}
	}

	/**
	 * Publish <code>service</code> with a binding from the binding factory.
	 */
	protected void publishServices(IServiceContainerContext context, IServiceContainerService service)
			throws ServiceException {
		if (bindingFactory == null) {
			bindingFactory = createDefaultBindingFactory();
		}
		if (bindingFactory == null) {
			throw new ServiceException("container '" + getId() + "' has no binding for service '" //$NON-NLS-1$ //$NON-NLS-2$
					+ service.getId() + "'"); //$NON-NLS-1$
		}
		bindingFactory.createBinding(this).bind(service, context);
	}

	/**
	 * Fill <code>properties</code> with what the running container announces for
	 * <code>service</code>: its id, host, port and path.
	 */
	protected void publishZeroconf(IServiceContainerContext context, IServiceContainerService service,
			Map<String, Object> properties) {
		properties.put(A_ID, service.getId());
		properties.put(A_HOST, getHost());
		properties.put("port", getCurrentPort()); //$NON-NLS-1$
		String contextPath = "/".equals(context.getPath()) ? "" : context.getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put(A_PATH, contextPath + service.getPath());
	}

	/**
	 * Continue the suspended container.
	 */
	public synchronized void resume() throws ServiceException {
		try {
			basicResume();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue(A_ID, getId());
		element.setAttributeValue(A_HOST, getHost());
		if (getSessionExpiration() instanceof ExpireTimeout) {
			element.setAttributeValue(A_SESSION_TIMEOUT,
					String.valueOf(((ExpireTimeout) getSessionExpiration()).getValue()));
		}
		if (bindingClassName != null) {
			element.newElement(E_BINDING).setAttributeValue(A_CLASS, bindingClassName);
		}
		for (IServiceContainerContext context : contexts) {
			IElement contextE = element.newElement(E_CONTEXT);
			contextE.setAttributeValue(A_ID, context.getId());
			contextE.setAttributeValue(A_PATH, context.getPath());
			for (IServiceContainerService service : context.getServices()) {
				IElement serviceE = contextE.newElement(E_SERVICE);
				serviceE.setAttributeValue(A_ID, service.getId());
				serviceE.setAttributeValue(A_PATH, service.getPath());
				if (service.getService() != null) {
					serviceE.setAttributeValue(A_CLASS, service.getService().getClass().getName());
				}
				if (service.getService() instanceof IElementSerializable) {
					((IElementSerializable) service.getService()).serialize(serviceE);
				}
			}
		}
	}

	@Override
	public void setContext(Object context) {
		this.context = context;
	}

	/**
	 * Start the container: prepare it, publish the services of all contexts, start the connector
	 * and announce the services.
	 */
	public synchronized void start() throws ServiceException {
		try {
			basicStartBefore();
			for (IServiceContainerContext context : contexts) {
				publishServices(context);
			}
			startConnector();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		for (IServiceContainerContext context : contexts) {
			for (IServiceContainerService service : context.getServices()) {
				Map<String, Object> properties = new HashMap<>();
				publishZeroconf(context, service, properties);
				Log.log(Level.INFO, "service {} published {}", service.getId(), properties); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Start accepting calls. Nothing to do at this level.
	 */
	protected void startConnector() throws Exception {
	}

	/**
	 * Stop the container.
	 */
	public synchronized void stop() throws ServiceException {
		try {
			stopConnector();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Stop accepting calls. Nothing to do at this level.
	 */
	protected void stopConnector() throws Exception {
	}

	/**
	 * Pause the running container.
	 */
	public synchronized void suspend() throws ServiceException {
		try {
			basicSuspend();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

}
