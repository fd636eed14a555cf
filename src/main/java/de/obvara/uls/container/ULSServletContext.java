/*
 * Serves one web application: it reads WEB-INF/web.xml under its docBase and turns its context
 * parameters, servlets, servlet mappings, filters and filter mappings into config and map objects.
 * start loads and applies that descriptor, prepares the temp and archive directories, starts the
 * session registry, then starts every servlet config and then every filter config. dispatch picks
 * the triggered servlet map with the highest priority and builds a chain from the triggered
 * pattern filter maps that ends in that servlet's own chain. It then runs the chain under the
 * context class loader. Sessions are created here from a shared expiration template and registered
 * in the context's session registry.
 */
package de.obvara.uls.container;

import de.obvara.tools.collection.MapTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.CPropertyNames;

import jakarta.activation.FileTypeMap;
import jakarta.activation.MimetypesFileTypeMap;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterRegistration;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRegistration;
import jakarta.servlet.SessionCookieConfig;
import jakarta.servlet.SessionTrackingMode;
import jakarta.servlet.descriptor.JspConfigDescriptor;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A ServletContext container serves {@link Servlet}s.
 *
 * <h3>configuration file (web.xml)</h3>
 *
 * The context is configured via the deployment descriptor
 * <code>&lt;docBase&gt;/WEB-INF/web.xml</code>. It declares context
 * parameters, servlets, servlet mappings, filters and filter mappings.
 *
 * <h3>Request processing</h3>
 *
 * To process a request, the following steps are carried out:
 * <ul>
 * <li>The request will be matched against the registry of
 * {@link ULSServletMap}s. The triggered map with the highest priority is
 * selected.</li>
 * <li>A {@link ULSFilterChain} for a request is built from the pattern filter
 * mappings triggered by the request.</li>
 * <li>Then the filter chain will be called and responsibility is transferred to
 * it.</li>
 * </ul>
 */
public class ULSServletContext implements ServletContext, IStartStop, CPropertyNames, IElementConfigurable {
	/**
	 * Element names that configure looks up in the deployment descriptor; each loop in configure
	 * walks the children with one of these names.
	 */
	final private static String KEY_FILTER_MAPPING = "filter-mapping";

	public static final String KEY_FILTER = "filter";

	public static final String KEY_SERVLET_MAPPING = "servlet-mapping";

	public static final String KEY_SERVLET = "servlet";

	public static final String KEY_PARAM_VALUE = "param-value";

	public static final String KEY_PARAM_NAME = "param-name";

	public static final String KEY_CONTEXT_PARAM = "context-param";

	public static final String KEY_DISPLAY_NAME = "display-name";

	/**
	 * start sets this attribute to the same File as ServletContext.TEMPDIR, after the directory
	 * has been checked.
	 */
	public static final String ATTRIBUTE_TEMPDIR = "javax.servlet.context.tempdir";

	private static final String META_WEB_XML = "web.xml";

	/**
	 * The directory inside the docBase holding the deployment descriptor.
	 */
	public static final String META_DIR = "WEB-INF";

	/**
	 * A null default makes setTempDir fall back to the java.io.tmpdir system property.
	 */
	public static final String DEFAULT_TEMPDIR = null;

	public static final int DEFAULT_TIMEOUT_MINUTES = 5;

	/**
	 * Normalizes the mount path. A null path takes the docBase name, a missing leading slash is
	 * added, and "/" becomes the empty root path. Example: docBase "/srv/shop" with path null
	 * gives "shop", then "/shop". A path of "/" gives "".
	 */
	public static ULSServletContext create(ULSServletContainer container, File docBase, String path) {
		if (path == null) {
			path = docBase.getName();
		}
		if (!path.equals("") && !path.startsWith("/")) { //$NON-NLS-1$
			path = "/" + path; //$NON-NLS-1$
		}
		if (path.equals("/")) { //$NON-NLS-1$
			path = ""; //$NON-NLS-1$
		}
		return new ULSServletContext(container, docBase, path);
	}

	/**
	 * One logger shared by every context instance.
	 */
	private static ILogger Log = PACKAGE.Log;

	/**
	 * Resolved against the container working directory; null when RecentDir is empty, which
	 * switches the archive dump off.
	 */
	private File archiveDir;

	private final File docBase;

	/**
	 * Never null after construction, because setTempDir always assigns either java.io.tmpdir or a
	 * resolved path.
	 */
	private File tempDir;

	/**
	 * Kept in registration order; doSelectFilterChain links triggered filters in this same order.
	 */
	private final List filterMaps = new ArrayList();

	private boolean started = false;

	private ClassLoader classLoader;

	/**
	 * Lazily built subset of filterMaps. It stays null until the first getPatternFilterMaps call
	 * and is not rebuilt afterwards.
	 */
	private List patternFilterMaps;

	/**
	 * Registration order decides ties: doSelectServlet keeps the earliest map among equal
	 * priorities.
	 */
	private final List servletMaps = new ArrayList();

	/**
	 * Guarded by synchronizing on this context in every accessor.
	 */
	private final Map attributes = new HashMap();

	/**
	 * Keyed by filter name; registering a config with an existing name replaces the earlier one.
	 */
	private final Map filterConfigs = new HashMap();

	private final Map initParameters = new HashMap();

	/**
	 * Keyed by servlet name; registering a config with an existing name replaces the earlier one.
	 */
	private final Map servletConfigs = new HashMap();

	final private String path;

	final private ULSServletContainer container;

	private String displayName;

	/**
	 * Zero switches the archive dump off in isArchiveDumpOn. start checks the archive directory
	 * only when this is above zero.
	 */
	private int archiveCount;

	/**
	 * Replaced in the constructor by a map read from mime.types when that file exists in the
	 * container working directory.
	 */
	private FileTypeMap mimeTypesMap = MimetypesFileTypeMap.getDefaultFileTypeMap();

	/**
	 * Either set from outside before start or loaded from web.xml by loadDeploymentDescriptor;
	 * start only reads the file while this is null.
	 */
	private IElement deploymentDescriptor;

	/**
	 * Started at the beginning of start and stopped at the end of stop.
	 */
	final private ULSSessionRegistry sessionRegistry = new ULSSessionRegistry();

	/**
	 * 60 * DEFAULT_TIMEOUT_MINUTES * 1000 = 300,000 ms, i.e. five minutes; the long literal keeps
	 * the product in long arithmetic. This is the template that createSession copies into each new
	 * session.
	 */
	private ExpirationPredicate sessionExpiration = new ExpireTimeout(60L * DEFAULT_TIMEOUT_MINUTES * 1000);

	/**
	 * Create a new servlet context for the directory <code>docBase</code> and path
	 * <code>path</code>.
	 *
	 * @param container
	 *          The container for this context.
	 * @param docBase
	 *          The base directory for this context.
	 * @param path
	 *          The mounting path for this context. If <code>null</code>, the
	 *          name of <code>docBase</code> is used.
	 */
	protected ULSServletContext(ULSServletContainer container, File docBase, String path) {
		super();
		// container must be assigned before setTempDir and setArchiveDir run, since both resolve
		// against container.getWorkingDir().
		this.container = container;
		this.docBase = docBase;
		if (path == null) {
			this.path = docBase.getName();
		} else {
			this.path = path;
		}
		// Gives the context a temp directory (java.io.tmpdir) and a "recent" archive directory
		// before any descriptor is read; checkInitParameters may override both.
		setTempDir(DEFAULT_TEMPDIR);
		setArchiveDir("recent"); //$NON-NLS-1$
		File mimeTypes = new File(container.getWorkingDir(), "mime.types"); //$NON-NLS-1$
		if (mimeTypes.exists()) {
			// A read failure only logs a warning and keeps the default map, so construction never
			// fails on a broken mime.types.
			try {
				mimeTypesMap = new MimetypesFileTypeMap(mimeTypes.getAbsolutePath());
				Log.log(Level.DEBUG, "Mime types from file \"mime.types\" loaded"); //$NON-NLS-1$
			} catch (IOException t) {
				Log.log(Level.WARN,
						"Couldn't read file \"mime.types\". Additional mime types not available.");			 //$NON-NLS-1$
			}
		}
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
		return null;
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
		return null;
	}

	@Override
	public FilterRegistration.Dynamic addFilter(String filterName, String className) {
		return null;
	}

	public void addFilterConfig(ULSFilterConfig filterConfig) {
		// Replaces any config already stored under the same filter name.
		filterConfigs.put(filterConfig.getFilterName(), filterConfig);
	}

	public void addFilterMap(ULSFilterMap filterMap) {
		// Also stores the map's own filter config under its name, replacing any entry with that
		// name. Maps added after the first getPatternFilterMaps call are not in the cached pattern
		// list.
		filterMaps.add(filterMap);
		addFilterConfig(filterMap.getFilterConfig());
	}

	@Override
	public ServletRegistration.Dynamic addJspFile(String servletName, String jspFile) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addListener(Class<? extends EventListener> listenerClass) {
	}

	@Override
	public void addListener(String className) {
	}

	@Override
	public <T extends EventListener> void addListener(T t) {
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
		return null;
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
		return null;
	}

	@Override
	public ServletRegistration.Dynamic addServlet(String servletName, String className) {
		return null;
	}

	public void addServletConfig(ULSServletConfig servletConfig) {
		// Replaces any config already stored under the same servlet name.
		servletConfigs.put(servletConfig.getServletName(), servletConfig);
	}

	public void addServletMap(ULSServletMap map) {
		// Also stores the map's own servlet config under its name, replacing any entry with that
		// name.
		servletMaps.add(map);
		addServletConfig(map.getServletConfig());
	}

	protected void checkInitParameters() {
		Object value = null;
		int n = 0;
		Map parameters = this.initParameters;
		// Applies the TempDir, RecentDir and RecentCount context parameters. An absent RecentDir
		// keeps "recent", and an empty one clears the archive directory. RecentCount is converted
		// with 0 as the fallback.
		setTempDir(MapTools.get(parameters, "TempDir", DEFAULT_TEMPDIR));
		setArchiveDir(MapTools.get(parameters, "RecentDir", "recent")); //$NON-NLS-1$ //$NON-NLS-2$
		String archiveCount = (String) parameters.get("RecentCount"); //$NON-NLS-1$
		setArchiveCount(Converter.asInteger(archiveCount, 0));
	}

	public void configure(IElement configurationElement) throws ConfigurationException {
		String displayName;
		// Reads the sections in a fixed order: display name, context parameters, servlets, servlet
		// mappings, filters, filter mappings.
		displayName = configurationElement.elementText(KEY_DISPLAY_NAME);
		setDisplayName(displayName);
		for (Iterator iterator = configurationElement.elementIterator(KEY_CONTEXT_PARAM); iterator.hasNext();) {
			IElement contextParamElement = (IElement) iterator.next();
			String name = contextParamElement.elementText(KEY_PARAM_NAME);
			String value = contextParamElement.elementText(KEY_PARAM_VALUE);
			setInitParameter(name, value);
		}
		// Runs right after the context parameters are stored, so TempDir, RecentDir and
		// RecentCount take effect before any servlet or filter element is configured.
		checkInitParameters();
		for (Iterator iterator = configurationElement.elementIterator(KEY_SERVLET); iterator.hasNext();) {
			IElement servletElement = (IElement) iterator.next();
			ULSServletConfig servletConfig = createServletConfig();
			servletConfig.configure(servletElement);
			addServletConfig(servletConfig);
		}
		for (Iterator iterator = configurationElement.elementIterator(KEY_SERVLET_MAPPING); iterator.hasNext();) {
			IElement servletMappingElement = (IElement) iterator.next();
			ULSServletMap servletMap = createServletMap();
			servletMap.configure(servletMappingElement);
			addServletMap(servletMap);
		}
		for (Iterator iterator = configurationElement.elementIterator(KEY_FILTER); iterator.hasNext();) {
			IElement filterElement = (IElement) iterator.next();
			ULSFilterConfig filterConfig = createFilterConfig();
			filterConfig.configure(filterElement);
			addFilterConfig(filterConfig);
		}
		for (Iterator iterator = configurationElement.elementIterator(KEY_FILTER_MAPPING); iterator.hasNext();) {
			IElement filterMappingElement = (IElement) iterator.next();
			ULSFilterMap filterMap = createFilterMap();
			filterMap.configure(filterMappingElement);
			addFilterMap(filterMap);
		}
	}

	@Override
	public <T extends Filter> T createFilter(Class<T> filterClass) throws ServletException {
		return null;
	}

	public ULSFilterConfig createFilterConfig() {
		return new ULSFilterConfig(this);
	}

	public ULSFilterMap createFilterMap() {
		return new ULSFilterMap(this);
	}

	@Override
	public <T extends EventListener> T createListener(Class<T> aClass) throws ServletException {
		return null;
	}

	@Override
	public <T extends Servlet> T createServlet(Class<T> aClass) throws ServletException {
		return null;
	}

	public ULSServletConfig createServletConfig() {
		return new ULSServletConfig(this);
	}

	public ULSServletMap createServletMap() {
		return new ULSServletMap(this);
	}

	public ULSSession createSession(String id) {
		// A null or empty id gets a fresh random UUID.
		if (StringTools.isEmpty(id)) {
			id = createSessionId();
		}
		ULSSession session = new ULSSession(this, getSessionRegistry(), id);
		// Each session gets its own copy of the template, so one session's expiration state is not
		// shared with the others.
		session.setExpiration(getSessionExpiration().copy());
		getSessionRegistry().registerSession(session);
		return session;
	}

	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	public void declareRoles(String... strings) {
	}

	/**
	 * Try to dispatch <code>request</code> with filtering.
	 *
	 * @param request
	 *          The requests to process.
	 * @throws ServletException
	 * @throws IOException
	 * @throws ULSException
	 */
	protected void dispatch(ULSServletRequest request, ULSServletResponse response)
			throws ServletException, IOException, ULSException {
		// Both request and response are bound to this context before servlet selection, so
		// everything downstream sees the same context.
		request.setServletContext(this);
		response.setServletContext(this);
		ULSServletMap servletMap = doSelectServlet(request);
		// No triggered servlet map ends the request with a ULSException carrying 404.
		if (servletMap == null) {
			String message = "No servlet mapping found for: " //$NON-NLS-1$
					+ request.toString();
			throw new ULSException(message, HttpServletResponse.SC_NOT_FOUND);
		}
		ULSServletConfig servletConfig = servletMap.getServletConfig();
		request.setServletMap(servletMap);
		ULSFilterChain chain = doSelectFilterChain(request, servletConfig);
		// The caller's context class loader is saved and restored in finally. It is swapped only
		// when this context has its own loader, so the caller's loader stays in effect otherwise.
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		if (getClassLoader() != null) {
			Thread.currentThread().setContextClassLoader(getClassLoader());
		}
		try {
			chain.doFilter(request, response);
		} catch (IOException e) {
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException("unexpected exception", e); //$NON-NLS-1$
		} finally {
			Thread.currentThread().setContextClassLoader(tccl);
		}
	}

	/**
	 * Build a filter chain for this request.
	 *
	 * @param request
	 * @param servletConfig
	 * @return The new filter chain.
	 */
	protected ULSFilterChain doSelectFilterChain(ULSServletRequest request, ULSServletConfig servletConfig) {
		// Builds a linked list with one new node per triggered pattern filter map, in list order.
		// Each newly added node points at the servlet config's chain until the next node replaces
		// that link, so the last node always ends in it. Example: triggered maps A and B give A ->
		// B -> servlet chain. If nothing triggers, the servlet config's chain itself is returned.
		ULSFilterChain filters = servletConfig.getFilterChain();
		ULSFilterChain chain = filters;
		ULSFilterChain lastFilter = null;
		for (Iterator iterator = getPatternFilterMaps().iterator(); iterator.hasNext();) {
			ULSFilterMap filterMap = (ULSFilterMap) iterator.next();
			if (request.triggersMap(filterMap)) {
				ULSFilterChain next = new ULSFilterChain(filterMap.getFilterConfig());
				// chain still equal to filters means no node has been created yet, so this node
				// becomes the head.
				if (chain == filters) {
					chain = next;
				} else {
					lastFilter.setNext(next);
				}
				lastFilter = next;
				lastFilter.setNext(filters);
			}
		}
		return chain;
	}

	/**
	 * Get the "best" servlet map for the given request.
	 *
	 * @param request
	 * @return The servlet map
	 */
	protected ULSServletMap doSelectServlet(ULSServletRequest request) {
		// Only a strictly higher priority replaces the current best, so among equal priorities the
		// earliest registered map wins. Example: triggered maps with priorities 1, 3, 3 select the
		// first map with 3. It returns null when nothing triggers.
		ULSServletMap best = null;
		for (Iterator iterator = getServletMaps().iterator(); iterator.hasNext();) {
			ULSServletMap servletMap = (ULSServletMap) iterator.next();
			if (request.triggersMap(servletMap)) {
				if (best == null) {
					best = servletMap;
				} else {
					if (servletMap.getPriority() > best.getPriority()) {
						best = servletMap;
					}
				}
			}
		}
		return best;
	}

	public int getArchiveCount() {
		return archiveCount;
	}

	/**
	 * @return Returns the archiveDir.
	 */
	public File getArchiveDir() {
		return archiveDir;
	}

	@Override
	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized Enumeration getAttributeNames() {
		// Copies the keys so the enumeration is a snapshot that later attribute changes do not
		// affect.
		return Collections.enumeration(new ArrayList(attributes.keySet()));
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	protected ULSServletContainer getContainer() {
		return container;
	}

	/**
	 * Return servlet context of other context.
	 *
	 * @param uripath
	 * @return The other context.
	 */
	public ServletContext getContext(String uripath) {
		// Looks the other context up through the owning container.
		return getContainer().getServletContext(uripath);
	}

	public String getContextPath() {
		return getPath();
	}

	public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
		return null;
	}

	/**
	 * @return Returns the deploymentDescriptor.
	 */
	public IElement getDeploymentDescriptor() {
		return deploymentDescriptor;
	}

	/**
	 * @return Returns the displayName.
	 */
	protected String getDisplayName() {
		return displayName;
	}

	/**
	 * @return Returns the docBase.
	 */
	public File getDocBase() {
		return docBase;
	}

	public int getEffectiveMajorVersion() {
		return 0;
	}

	public int getEffectiveMinorVersion() {
		return 0;
	}

	public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
		return null;
	}

	public ULSFilterConfig getFilterConfig(String name) {
		return (ULSFilterConfig) getFilterConfigs().get(name);
	}

	protected Map getFilterConfigs() {
		return filterConfigs;
	}

	public List getFilterMaps() {
		return filterMaps;
	}

	public FilterRegistration getFilterRegistration(String s) {
		return null;
	}

	public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
		return null;
	}

	/**
	 * @see ServletContext
	 */
	public String getInitParameter(String name) {
		// Values come from context-param elements or setInitParameter.
		return (String) initParameters.get(name);
	}

	public Enumeration getInitParameterNames() {
		// The enumeration is backed by the parameter map's own key set.
		return Collections.enumeration(initParameters.keySet());
	}

	public JspConfigDescriptor getJspConfigDescriptor() {
		return null;
	}

	public int getMajorVersion() {
		return 2;
	}

	@Override
	public String getMimeType(String file) {
		// Looked up in the default map or the one loaded from mime.types in the constructor.
		return mimeTypesMap.getContentType(file);
	}

	public int getMinorVersion() {
		return 1;
	}

	public RequestDispatcher getNamedDispatcher(String s) {
		return null;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Get a list of filter maps matching a specific pattern.
	 *
	 * @return the filter maps
	 */
	public synchronized List getPatternFilterMaps() {
		// Built once under the lock, so concurrent first callers share one list; only maps whose
		// isPatternMap is true are kept.
		if (patternFilterMaps == null) {
			patternFilterMaps = new ArrayList();
			for (Iterator iterator = getFilterMaps().iterator(); iterator.hasNext();) {
				ULSFilterMap filterMap = (ULSFilterMap) iterator.next();
				if (filterMap.isPatternMap()) {
					patternFilterMaps.add(filterMap);
				}
			}
		}
		return patternFilterMaps;
	}

	@Override
	public String getRealPath(String path) {
		// A null path gives null. Other paths are turned into "./"-relative paths and resolved
		// against docBase. Example: "/img/a.png" becomes "./img/a.png", and "a.png" becomes
		// "./a.png".
		if (path == null) {
			return null;
		}
		String relPath;
		if (!path.startsWith("/")) { //$NON-NLS-1$
			relPath = "./" + path; //$NON-NLS-1$
		} else {
			relPath = "." + path; //$NON-NLS-1$
		}
		File realPath = FileTools.resolvePath(getDocBase(), relPath);
		return realPath.getAbsolutePath();
	}

	public String getRequestCharacterEncoding() {
		return null;
	}

	public RequestDispatcher getRequestDispatcher(String s) {
		return null;
	}

	public URL getResource(String s) {
		return null;
	}

	public InputStream getResourceAsStream(String s) {
		return null;
	}

	public Set getResourcePaths(String s) {
		return null;
	}

	public String getResponseCharacterEncoding() {
		return null;
	}

	public String getServerInfo() {
		return getContainer().getServerInfo();
	}

	public ULSServletConfig getServletConfig(String name) {
		return (ULSServletConfig) getServletConfigs().get(name);
	}

	protected Map getServletConfigs() {
		return servletConfigs;
	}

	/*
	 * @see ServletContext
	 */
	@Override
	public String getServletContextName() {
		return this.displayName;
	}

	/**
	 * @return Returns the servletMaps.
	 */
	public List getServletMaps() {
		return servletMaps;
	}

	public ServletRegistration getServletRegistration(String s) {
		return null;
	}

	public Map<String, ? extends ServletRegistration> getServletRegistrations() {
		return null;
	}

	public SessionCookieConfig getSessionCookieConfig() {
		return null;
	}

	public ExpirationPredicate getSessionExpiration() {
		return sessionExpiration;
	}

	public ULSSessionRegistry getSessionRegistry() {
		return sessionRegistry;
	}

	@Override
	public int getSessionTimeout() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Get the directory for temporary files of this context.
	 *
	 * @return The temporary directory for this context. If a valid temp dir is
	 *         set, this won't be null.
	 */
	public File getTempDir() {
		return tempDir;
	}

	public String getVirtualServerName() {
		return null;
	}

	public boolean isArchiveDumpOn() {
		// Both a non-null archive directory and a non-zero count are required.
		if (getArchiveDir() == null) {
			return false;
		}
		if (getArchiveCount() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * @return True if this context is valid.
	 */
	public boolean isValidServletContext() {
		// A context counts as valid when docBase is set and docBase/WEB-INF/web.xml exists.
		if (docBase == null) {
			return false;
		}
		File webInfDir = new File(docBase, META_DIR);
		if (!new File(webInfDir, META_WEB_XML).exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Try to load the deployment descriptor from this context.
	 */
	protected void loadDeploymentDescriptor() {
		File webInfDir = new File(docBase, META_DIR);
		File webXmlFile = new File(webInfDir, META_WEB_XML);
		// A missing web.xml leaves the descriptor null, and start then skips configure.
		if (!webXmlFile.exists()) {
			return;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(webXmlFile);
			Document doc = DOMTools.parseDocument(is, false);
			Element rootNode = doc.getDocumentElement();
			setDeploymentDescriptor(new ElementElementAdapter(rootNode, null));
		} catch (SAXException e) {
			throw new ULSRuntimeException(e);
		} catch (IOException e) {
			throw new ULSRuntimeException(e);
		} finally {
			StreamTools.close(is);
		}
	}

	/*
	 * @see ServletContext
	 */
	public void log(String message) {
		Log.log(Level.INFO, message);
	}

	@Override
	public void log(String message, Throwable t) {
		// Logged at SEVERE with the throwable passed as the single message argument.
		Log.log(Level.SEVERE, message, new Object[] { t });
	}

	/**
	 * Find the session with <code>id</code>.
	 *
	 * @param id
	 *          The id of the session to find.
	 * @return The session matching the id, <code>null</code> if no such session
	 *         is/was available.
	 */
	public ULSSession lookupSession(String id) {
		return getSessionRegistry().lookupSession(id);
	}

	public synchronized void removeAttribute(String name) {
		attributes.remove(name);
	}

	/**
	 * @param archiveCount
	 *          The archiveCount to set.
	 */
	public void setArchiveCount(int archiveCount) {
		this.archiveCount = archiveCount;
	}

	/**
	 * @param archiveDir
	 *          The archiveDir to set.
	 */
	public void setArchiveDir(String archiveDir) {
		// An empty or null name clears the archive directory; any other name is resolved against
		// the container working directory.
		if (StringTools.isEmpty(archiveDir)) {
			this.archiveDir = null;
		} else {
			this.archiveDir = FileTools.resolvePath(container.getWorkingDir(), archiveDir);
		}
	}

	public synchronized void setAttribute(String name, Object o) {
		this.attributes.put(name, o);
	}

	protected void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * @param deploymentDescriptor
	 *          The deploymentDescriptor to set.
	 */
	public void setDeploymentDescriptor(IElement deploymentDescriptor) {
		this.deploymentDescriptor = deploymentDescriptor;
	}

	/**
	 * @param displayName
	 *          The displayName to set.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @see ServletContext
	 */
	public boolean setInitParameter(String name, String value) {
		// Overwrites any earlier value for the name and always reports success.
		initParameters.put(name, value);
		return true;
	}

	public void setRequestCharacterEncoding(String s) {
	}

	public void setResponseCharacterEncoding(String s) {
	}

	public void setSessionExpiration(ExpirationPredicate sessionExpiration) {
		this.sessionExpiration = sessionExpiration;
	}

	public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
	}

	@Override
	public void setSessionTimeout(int i) {
	}

	/**
	 * Set the directory for temporary files of this context.
	 *
	 * @param tempDir
	 */
	public void setTempDir(String tempDir) {
		// A null or empty name falls back to the java.io.tmpdir system property; any other name is
		// resolved against the container working directory.
		if (StringTools.isEmpty(tempDir)) {
			this.tempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		} else {
			this.tempDir = FileTools.resolvePath(container.getWorkingDir(), tempDir);
		}
	}

	/**
	 * The context has been started. Prepare environments, start servlet and
	 * filter configurations.
	 */
	@Override
	public void start() {
		// A descriptor set from outside beforehand is used as it is, and web.xml is not read.
		if (getDeploymentDescriptor() == null) {
			loadDeploymentDescriptor();
		}
		// The session registry is started before configuration, so it is running even if configure
		// later throws.
		getSessionRegistry().start();
		if (getDeploymentDescriptor() != null) {
			try {
				configure(getDeploymentDescriptor());
			} catch (ConfigurationException e) {
				throw new ULSRuntimeException(e);
			}
		}
		try {
			// A failed directory check aborts start with ULSRuntimeException before any servlet or
			// filter config is started.
			FileTools.checkDirectory(getTempDir(), true, true, true);
		} catch (IOException e) {
			throw new ULSRuntimeException(e);
		}
		// Published under the standard servlet tempdir attribute name and the legacy name.
		setAttribute(ServletContext.TEMPDIR, getTempDir());
		setAttribute(ATTRIBUTE_TEMPDIR, getTempDir());
		// The archive directory is checked only when archiving is enabled by a positive count.
		if (getArchiveCount() > 0) {
			try {
				FileTools.checkDirectory(getArchiveDir(), true, true, true);
			} catch (IOException e) {
				throw new ULSRuntimeException(e);
			}
		}
		Log.log(Level.DEBUG, "starting servlet context " + getContainer().getId()); //$NON-NLS-1$
		// All servlet configs start before any filter config; within each group the order follows
		// HashMap iteration.
		for (Iterator iterator = getServletConfigs().values().iterator(); iterator.hasNext();) {
			ULSServletConfig servletConfig = (ULSServletConfig) iterator.next();
			servletConfig.start();
		}
		for (Iterator iterator = getFilterConfigs().values().iterator(); iterator.hasNext();) {
			ULSFilterConfig filterConfig = (ULSFilterConfig) iterator.next();
			filterConfig.start();
		}
		// Set only after every config started, so an exception above leaves the context marked as
		// not started.
		started = true;
		Log.log(Level.INFO, "started servlet context " + getContainer().getId()); //$NON-NLS-1$
	}

	/**
	 * The context has been requested to stop. All servlet and filter
	 * configurations are stopped; the last exception raised is rethrown.
	 */
	@Override
	public void stop() {
		Log.log(Level.DEBUG, "shutting down servlet context"); //$NON-NLS-1$
		// Cleared first, so the context reports not started while shutting down.
		started = false;
		RuntimeException exception = null;
		for (Iterator iterator = getServletConfigs().values().iterator(); iterator.hasNext();) {
			ULSServletConfig servletConfig = (ULSServletConfig) iterator.next();
			// A failing servlet or filter config does not prevent the remaining ones from being
			// stopped.
			try {
				servletConfig.stop();
			} catch (RuntimeException e) {
				exception = e;
			}
		}
		for (Iterator iterator = getFilterConfigs().values().iterator(); iterator.hasNext();) {
			ULSFilterConfig filterConfig = (ULSFilterConfig) iterator.next();
			try {
				filterConfig.stop();
			} catch (RuntimeException e) {
				exception = e;
			}
		}
		// Runs even when a config failed, before the stored exception is rethrown; the final info
		// log is then skipped.
		getSessionRegistry().stop();
		if (exception != null) {
			throw exception;
		}
		Log.log(Level.INFO, "shut down servlet context"); //$NON-NLS-1$
	}

	public boolean stopRequested(Set iStopRequestListener) {
		return true;
	}

}
