package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

/**
 * A web.xml "servlet-mapping": the URL pattern (the first one given) that leads a request to a
 * servlet. Patterns are exact ("/a/b"), prefix ("/a/*"), extension ("*.do") or the default ("/").
 */
public class ULSServletMap {

	private final ULSServletContext context;

	private ULSServletConfig servletConfig;

	private String urlPattern;

	public ULSServletMap(ULSServletContext context) {
		this.context = context;
	}

	/**
	 * @throws ConfigurationException
	 *             if the mapping lacks a pattern or names no servlet of the context
	 */
	public void configure(IElement element) throws ConfigurationException {
		String servletName = element.elementText("servlet-name"); //$NON-NLS-1$
		urlPattern = element.elementText("url-pattern"); //$NON-NLS-1$
		servletConfig = context.getServletConfig(servletName);
		if (servletConfig == null || urlPattern == null) {
			throw new ConfigurationException("servlet-mapping needs url-pattern and a known servlet-name, not '" //$NON-NLS-1$
					+ servletName + "'"); //$NON-NLS-1$
		}
	}

	/**
	 * The priority among the maps a request triggers: an exact pattern beats a prefix, a longer
	 * prefix a shorter one, a prefix an extension, and an extension the default.
	 */
	public int getPriority() {
		if (urlPattern.equals("/")) { //$NON-NLS-1$
			return 0;
		}
		if (urlPattern.startsWith("*.")) { //$NON-NLS-1$
			return 1;
		}
		if (urlPattern.endsWith("/*")) { //$NON-NLS-1$
			return 2 + urlPattern.length();
		}
		return Integer.MAX_VALUE;
	}

	public ULSServletConfig getServletConfig() {
		return servletConfig;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

}
