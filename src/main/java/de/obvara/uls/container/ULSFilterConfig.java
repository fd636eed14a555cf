/*
 * Wraps one filter declared in a web.xml "filter" element and is also the FilterConfig that filter
 * is initialized with. Calls must run configure, then start, then stop: configure reads the name,
 * class and init parameters, start loads the class through the context's class loader and
 * initializes the instance, and stop destroys it. Between start and stop, ULSFilterChain nodes
 * fetch the instance through getFilter to run it.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A filter of a context, declared by a web.xml "filter" element (filter-name, filter-class,
 * init-param). {@link #start()} creates and initializes the filter, {@link #stop()} destroys it.
 */
public class ULSFilterConfig implements FilterConfig {

	private final ULSServletContext context;

	private final Map<String, String> initParameters = new HashMap<>();

	private String filterName;

	private String filterClass;

	private Filter filter;

	public ULSFilterConfig(ULSServletContext context) {
		this.context = context;
	}

	public void configure(IElement element) throws ConfigurationException {
		filterName = element.elementText("filter-name"); //$NON-NLS-1$
		filterClass = element.elementText("filter-class"); //$NON-NLS-1$
		if (filterName == null || filterClass == null) {
			throw new ConfigurationException("filter needs filter-name and filter-class"); //$NON-NLS-1$
		}
		for (Iterator<IElement> i = element.elementIterator("init-param"); i.hasNext();) { //$NON-NLS-1$
			IElement param = i.next();
			// A repeated param-name overwrites the earlier entry, so its last value wins.
			initParameters.put(param.elementText(ULSServletContext.KEY_PARAM_NAME),
					param.elementText(ULSServletContext.KEY_PARAM_VALUE));
		}
	}

	/**
	 * The started filter, null before {@link #start()}.
	 */
	public synchronized Filter getFilter() {
		return filter;
	}

	@Override
	public String getFilterName() {
		return filterName;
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

	/**
	 * Create the filter (with the context's class loader) and initialize it.
	 */
	public synchronized void start() {
		try {
			filter = ObjectTools.createObject(filterClass, Filter.class, context.getClassLoader());
			// Passing this object lets the filter read the init parameters and the servlet context
			// gathered by configure.
			filter.init(this);
		} catch (ObjectCreationException | ServletException e) {
			// Creation and init failures become the unchecked ULSRuntimeException, so start
			// declares no checked exception.
			throw new ULSRuntimeException(e);
		}
	}

	public synchronized void stop() {
		// Stopping before start, or a second time, does nothing; clearing the field lets a later
		// start create a fresh instance.
		if (filter != null) {
			filter.destroy();
			filter = null;
		}
	}

}
