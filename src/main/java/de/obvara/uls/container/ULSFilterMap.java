package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

/**
 * A web.xml "filter-mapping": a filter applied to the requests of a URL pattern (a pattern map)
 * or to those of a named servlet.
 */
public class ULSFilterMap {

	private final ULSServletContext context;

	private ULSFilterConfig filterConfig;

	private String urlPattern;

	private String servletName;

	public ULSFilterMap(ULSServletContext context) {
		this.context = context;
	}

	/**
	 * @throws ConfigurationException
	 *             if the mapping names no filter of the context, or neither a pattern nor a
	 *             servlet
	 */
	public void configure(IElement element) throws ConfigurationException {
		String filterName = element.elementText("filter-name"); //$NON-NLS-1$
		urlPattern = element.elementText("url-pattern"); //$NON-NLS-1$
		servletName = element.elementText("servlet-name"); //$NON-NLS-1$
		filterConfig = context.getFilterConfig(filterName);
		if (filterConfig == null || (urlPattern == null && servletName == null)) {
			throw new ConfigurationException(
					"filter-mapping needs a known filter-name and url-pattern or servlet-name, not '" //$NON-NLS-1$
							+ filterName + "'"); //$NON-NLS-1$
		}
	}

	public ULSFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public String getServletName() {
		return servletName;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	/**
	 * <code>true</code> if the filter applies by URL pattern, <code>false</code> if by servlet
	 * name.
	 */
	public boolean isPatternMap() {
		return urlPattern != null;
	}

}
