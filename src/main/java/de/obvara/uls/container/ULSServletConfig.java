/*
 * Wraps one servlet declared in a web.xml "servlet" element and serves as the ServletConfig passed
 * to it. configure reads the name, class and init parameters, start creates the servlet with the
 * context's class loader and initializes it, and stop destroys it. On its first call
 * getFilterChain builds the chain of filters mapped to this servlet by name, ending in a node that
 * calls the servlet. Requests handed to that chain must therefore arrive between start and stop.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import jakarta.servlet.Servlet;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A servlet of a context, declared by a web.xml "servlet" element (servlet-name, servlet-class,
 * init-param). {@link #start()} creates and initializes the servlet, {@link #stop()} destroys it.
 */
public class ULSServletConfig implements ServletConfig {

	private final ULSServletContext context;

	private final Map<String, String> initParameters = new HashMap<>();

	private String servletName;

	private String servletClass;

	private Servlet servlet;

	private ULSFilterChain filterChain;

	public ULSServletConfig(ULSServletContext context) {
		this.context = context;
	}

	public void configure(IElement element) throws ConfigurationException {
		servletName = element.elementText("servlet-name"); //$NON-NLS-1$
		servletClass = element.elementText("servlet-class"); //$NON-NLS-1$
		if (servletName == null || servletClass == null) {
			throw new ConfigurationException("servlet needs servlet-name and servlet-class"); //$NON-NLS-1$
		}
		for (Iterator<IElement> i = element.elementIterator("init-param"); i.hasNext();) { //$NON-NLS-1$
			IElement param = i.next();
			// As with filters, a repeated param-name keeps only its last value.
			initParameters.put(param.elementText(ULSServletContext.KEY_PARAM_NAME),
					param.elementText(ULSServletContext.KEY_PARAM_VALUE));
		}
	}

	/**
	 * The chain a request to this servlet runs through: the filters mapped to the servlet's name
	 * (in the order of their mappings), then the servlet.
	 */
	public synchronized ULSFilterChain getFilterChain() {
		if (filterChain == null) {
			// The tail node has no filter config; its overridden doFilter reads the servlet field
			// at call time, so the chain works only while the servlet is started.
			filterChain = new ULSFilterChain(null) {
				@Override
				public void doFilter(ServletRequest request, ServletResponse response)
						throws IOException, ServletException {
					servlet.service(request, response);
				}
			};
			List<ULSFilterMap> filterMaps = new ArrayList<>();
			for (Object object : context.getFilterMaps()) {
				ULSFilterMap filterMap = (ULSFilterMap) object;
				// Only servlet-name mappings count here; a mapping that also gives a url-pattern
				// is a pattern map and is left out.
				if (!filterMap.isPatternMap() && getServletName().equals(filterMap.getServletName())) {
					filterMaps.add(filterMap);
				}
			}
			// Walking backwards and prepending keeps the mapping order: maps A then B first put B
			// in front of the servlet, then A in front of B, so A runs first.
			for (int i = filterMaps.size() - 1; i >= 0; i--) {
				ULSFilterChain node = new ULSFilterChain(filterMaps.get(i).getFilterConfig());
				node.setNext(filterChain);
				filterChain = node;
			}
		}
		return filterChain;
	}

	@Override
	public String getInitParameter(String name) {
		return initParameters.get(name);
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		return Collections.enumeration(initParameters.keySet());
	}

	@Override
	public ServletContext getServletContext() {
		return context;
	}

	@Override
	public String getServletName() {
		return servletName;
	}

	/**
	 * Create the servlet (with the context's class loader) and initialize it.
	 */
	public synchronized void start() {
		try {
			servlet = ObjectTools.createObject(servletClass, Servlet.class, context.getClassLoader());
			servlet.init(this);
		} catch (ObjectCreationException | ServletException e) {
			// Creation and init failures surface as the unchecked ULSRuntimeException.
			throw new ULSRuntimeException(e);
		}
	}

	public synchronized void stop() {
		// A stop without a prior start, or a repeated stop, does nothing.
		if (servlet != null) {
			servlet.destroy();
			servlet = null;
		}
	}

}
