/*
 * Implements HttpServletRequest over a method, a URI, a map with one value per header and a body
 * stream, with no network connection behind it. The constructor splits the query off the URI. The
 * caller must then call setServletContext, and only after that setServletMap, because context
 * path, path in context, servlet path, path info and sessions all depend on the attached context.
 * Parameters are parsed lazily from the query string alone, and the URL pattern matching used for
 * servlet and filter maps lives here in matches. Async, multipart, login and upgrade answer with
 * fixed values or exceptions.
 */
package de.obvara.uls.container;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConnection;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpUpgradeHandler;
import jakarta.servlet.http.Part;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request to a servlet context: method, URI (with query), headers and body. The query string
 * gives the parameters (UTF-8); the "JSESSIONID" cookie names the session.
 */
public class ULSServletRequest implements HttpServletRequest {

	/**
	 * getRequestedSessionId reads this cookie, and the context resolves its value to a session.
	 */
	private static final String SESSION_COOKIE = "JSESSIONID"; //$NON-NLS-1$

	/**
	 * <code>true</code> if <code>path</code> (inside the context) matches the URL pattern.
	 */
	private static boolean matches(String pattern, String path) {
		// Checked in the order ULSServletMap.getPriority ranks the kinds; "/" matches any path,
		// and more specific maps win only through that priority.
		if (pattern.equals("/")) { //$NON-NLS-1$
			return true;
		}
		if (pattern.startsWith("*.")) { //$NON-NLS-1$
			// substring(1) keeps the dot, so "*.do" matches "/a/x.do" but not "/a/xdo".
			return path.endsWith(pattern.substring(1));
		}
		if (pattern.endsWith("/*")) { //$NON-NLS-1$
			String prefix = pattern.substring(0, pattern.length() - 2);
			return path.equals(prefix) || path.startsWith(prefix + "/"); //$NON-NLS-1$
		}
		// Any other pattern must equal the path exactly.
		return pattern.equals(path);
	}

	private final String method;

	private final String requestURI;

	private final String queryString;

	/**
	 * Case-insensitive keys let getHeader("content-type") find "Content-Type"; names that differ
	 * only in case collapse into one entry.
	 */
	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	private final InputStream in;

	private final Map<String, Object> attributes = new HashMap<>();

	/**
	 * Null until the first getParameterMap call fills it.
	 */
	private Map<String, String[]> parameters;

	private String characterEncoding;

	private ULSServletContext servletContext;

	private String servletPath;

	private String pathInfo;

	private ServletInputStream inputStream;

	private BufferedReader reader;

	private ULSSession session;

	/**
	 * @param uri
	 *            the request URI with an optional query string ("/app/x?a=1")
	 * @param headers
	 *            the headers, one value each
	 * @param in
	 *            the body
	 */
	public ULSServletRequest(String method, String uri, Map<String, String> headers, InputStream in) {
		this.method = method;
		// Splits at the first '?': "/app/x?a=1?b" gives URI "/app/x" and query "a=1?b", and a bare
		// trailing "?" gives an empty query, not null.
		int query = uri.indexOf('?');
		this.requestURI = query < 0 ? uri : uri.substring(0, query);
		this.queryString = query < 0 ? null : uri.substring(query + 1);
		this.headers.putAll(headers);
		this.in = in;
	}

	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
		return false;
	}

	@Override
	public String changeSessionId() {
		throw new IllegalStateException("session ids are not changed"); //$NON-NLS-1$
	}

	@Override
	public AsyncContext getAsyncContext() {
		throw new IllegalStateException("no async support"); //$NON-NLS-1$
	}

	@Override
	public synchronized Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public synchronized Enumeration<String> getAttributeNames() {
		// Copying the keys keeps the enumeration valid if attributes are set or removed while it
		// is read.
		return Collections.enumeration(new ArrayList<>(attributes.keySet()));
	}

	@Override
	public String getAuthType() {
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public int getContentLength() {
		String value = getHeader("Content-Length"); //$NON-NLS-1$
		// -1 means no header; surrounding spaces are trimmed, and a non-numeric value throws
		// NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	@Override
	public long getContentLengthLong() {
		return getContentLength();
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type"); //$NON-NLS-1$
	}

	@Override
	public String getContextPath() {
		// Needs setServletContext to have run; the path comes from the attached context.
		return servletContext.getContextPath();
	}

	@Override
	public Cookie[] getCookies() {
		String value = getHeader("Cookie"); //$NON-NLS-1$
		if (value == null) {
			// Null rather than an empty array when no Cookie header is present.
			return null;
		}
		List<Cookie> cookies = new ArrayList<>();
		// "a=1; b=2" yields two cookies; a pair without '=' or with an empty name is skipped, and
		// the value keeps everything after the first '=', so "t=x=y" has value "x=y".
		for (String pair : value.split(";")) { //$NON-NLS-1$
			int eq = pair.indexOf('=');
			if (eq > 0) {
				cookies.add(new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
			}
		}
		return cookies.toArray(new Cookie[0]);
	}

	@Override
	public long getDateHeader(String name) {
		String value = getHeader(name);
		if (value == null) {
			return -1;
		}
		try {
			// Only the RFC 1123 form is parsed; any other date form throws
			// IllegalArgumentException.
			return ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("no date in header " + name + ": " + value, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public DispatcherType getDispatcherType() {
		return DispatcherType.REQUEST;
	}

	@Override
	public String getHeader(String name) {
		return headers.get(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headers.keySet());
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		String value = getHeader(name);
		// At most one value per name, since each header is stored once.
		return Collections.enumeration(value == null ? List.of() : List.of(value));
	}

	@Override
	public synchronized ServletInputStream getInputStream() {
		if (inputStream == null) {
			// Created once, so every call and the reader share the same body stream.
			inputStream = new ULSServletInputStreamWrapper(in, this);
		}
		return inputStream;
	}

	@Override
	public int getIntHeader(String name) {
		String value = getHeader(name);
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	@Override
	public String getLocalAddr() {
		return null;
	}

	@Override
	public Locale getLocale() {
		// No Accept-Language parsing; the JVM's default locale is always answered.
		return Locale.getDefault();
	}

	@Override
	public Enumeration<Locale> getLocales() {
		return Collections.enumeration(List.of(getLocale()));
	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public int getLocalPort() {
		return 0;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterMap().get(name);
		// A repeated parameter answers with its first value.
		return values == null ? null : values[0];
	}

	@Override
	public synchronized Map<String, String[]> getParameterMap() {
		if (parameters == null) {
			// LinkedHashMap keeps names in first-seen order; "a=1&b&a=2" yields a as ["1", "2"]
			// and b as [""].
			Map<String, List<String>> values = new LinkedHashMap<>();
			if (queryString != null) {
				for (String pair : queryString.split("&")) { //$NON-NLS-1$
					// Empty pairs, as between "&&", are skipped.
					if (pair.isEmpty()) {
						continue;
					}
					int eq = pair.indexOf('=');
					// URLDecoder turns '+' into a space and decodes %xx escapes as UTF-8; a
					// malformed escape throws IllegalArgumentException.
					String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8); //$NON-NLS-1$
					values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
				}
			}
			parameters = new LinkedHashMap<>();
			for (Map.Entry<String, List<String>> entry : values.entrySet()) {
				parameters.put(entry.getKey(), entry.getValue().toArray(new String[0]));
			}
		}
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public String[] getParameterValues(String name) {
		return getParameterMap().get(name);
	}

	@Override
	public Part getPart(String name) throws ServletException {
		throw new ServletException("no multipart support"); //$NON-NLS-1$
	}

	@Override
	public Collection<Part> getParts() throws ServletException {
		throw new ServletException("no multipart support"); //$NON-NLS-1$
	}

	@Override
	public String getPathInfo() {
		return pathInfo;
	}

	/**
	 * The path of the request inside its context, "/" for the context itself.
	 */
	protected String getPathInContext() {
		// Cuts as many characters as the context path has, so it assumes the URI starts with it:
		// context "/app" and URI "/app/x" give "/x", and URI "/app" gives "/".
		String path = requestURI.substring(getContextPath().length());
		return path.isEmpty() ? "/" : path; //$NON-NLS-1$
	}

	@Override
	public String getPathTranslated() {
		// Null without path info; otherwise the context maps the path info to a file path.
		return pathInfo == null ? null : servletContext.getRealPath(pathInfo);
	}

	@Override
	public String getProtocol() {
		return "HTTP/1.1"; //$NON-NLS-1$
	}

	@Override
	public String getProtocolRequestId() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public synchronized BufferedReader getReader() throws UnsupportedEncodingException {
		if (reader == null) {
			// ISO-8859-1 when no encoding is set; the reader is cached, so setCharacterEncoding
			// has effect only before the first getReader.
			Charset charset = characterEncoding == null ? StandardCharsets.ISO_8859_1 : Charset.forName(characterEncoding);
			reader = new BufferedReader(new InputStreamReader(getInputStream(), charset));
		}
		return reader;
	}

	@Override
	public String getRemoteAddr() {
		return null;
	}

	@Override
	public String getRemoteHost() {
		return null;
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		Cookie[] cookies = getCookies();
		if (cookies != null) {
			// The first JSESSIONID cookie wins when several are sent.
			for (Cookie cookie : cookies) {
				if (SESSION_COOKIE.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	@Override
	public String getRequestId() {
		// Built from the object's identity hash, in hex.
		return Integer.toHexString(System.identityHashCode(this));
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public StringBuffer getRequestURL() {
		StringBuffer url = new StringBuffer(getScheme()).append("://").append(getServerName()); //$NON-NLS-1$
		if (getServerPort() != 80) {
			url.append(':').append(getServerPort());
		}
		return url.append(requestURI);
	}

	@Override
	public String getScheme() {
		return "http"; //$NON-NLS-1$
	}

	@Override
	public String getServerName() {
		String host = getHeader("Host"); //$NON-NLS-1$
		if (host == null) {
			return "localhost"; //$NON-NLS-1$
		}
		// portColon keeps the colons of a bracketed IPv6 host out of the split.
		int colon = portColon(host);
		return colon < 0 ? host : host.substring(0, colon);
	}

	@Override
	public int getServerPort() {
		String host = getHeader("Host"); //$NON-NLS-1$
		int colon = host == null ? -1 : portColon(host);
		try {
			// No Host header, or one without a port, gives 80.
			return colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			// an empty port, as "Host: example.org:" may have
			return 80;
		}
	}

	/**
	 * The index of the colon before the port in a Host value, -1 if it has no port.
	 */
	private static int portColon(String host) {
		int colon = host.lastIndexOf(':');
		// "[::1]:8080" has its last colon after the ']' and so a port, "[::1]" has its last colon
		// before it and none, and "h:81" has no ']' (index -1), so its colon counts.
		return colon > host.lastIndexOf(']') ? colon : -1;
	}

	@Override
	public ServletConnection getServletConnection() {
		return null;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext;
	}

	@Override
	public String getServletPath() {
		return servletPath;
	}

	@Override
	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * The session of the requested session id; a new one if there is none and
	 * <code>create</code>.
	 */
	@Override
	public synchronized HttpSession getSession(boolean create) {
		// The lookup result is cached in the field, so later calls in this request skip the
		// context.
		if (session == null && getRequestedSessionId() != null) {
			session = servletContext.lookupSession(getRequestedSessionId());
		}
		if (session == null && create) {
			// Reached when there is no cookie or the context knows no session for its id.
			session = servletContext.createSession(null);
		}
		return session;
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		// Any JSESSIONID cookie counts, whether or not the context still knows its session.
		return getRequestedSessionId() != null;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		// Asks the context on every call instead of using the cached session.
		return getRequestedSessionId() != null && servletContext.lookupSession(getRequestedSessionId()) != null;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean isUserInRole(String role) {
		return false;
	}

	@Override
	public void login(String username, String password) throws ServletException {
		throw new ServletException("no login configured"); //$NON-NLS-1$
	}

	@Override
	public void logout() {
	}

	@Override
	public synchronized void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public synchronized void setAttribute(String name, Object value) {
		// A null value removes the attribute, as the servlet API specifies.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		// An unsupported name throws and leaves the previous encoding in place; an illegal charset
		// name makes Charset.isSupported throw IllegalCharsetNameException.
		if (!Charset.isSupported(encoding)) {
			throw new UnsupportedEncodingException(encoding);
		}
		characterEncoding = encoding;
	}

	public void setServletContext(ULSServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Set the map that selected the servlet; splits the path into servlet path and path info.
	 */
	public void setServletMap(ULSServletMap servletMap) {
		String pattern = servletMap.getUrlPattern();
		String path = getPathInContext();
		if (pattern.endsWith("/*")) { //$NON-NLS-1$
			servletPath = pattern.substring(0, pattern.length() - 2);
			pathInfo = path.length() > servletPath.length() ? path.substring(servletPath.length()) : null;
		} else {
			// Exact, extension and default patterns take the whole path as servlet path, so "/"
			// with "/x" gives servlet path "/x".
			servletPath = path;
			pathInfo = null;
		}
	}

	@Override
	public AsyncContext startAsync() {
		throw new IllegalStateException("no async support"); //$NON-NLS-1$
	}

	@Override
	public AsyncContext startAsync(ServletRequest request, ServletResponse response) {
		throw new IllegalStateException("no async support"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return method + " " + requestURI; //$NON-NLS-1$
	}

	/**
	 * <code>true</code> if the request's path matches the pattern of the filter map.
	 */
	public boolean triggersMap(ULSFilterMap filterMap) {
		// Call only for maps where isPatternMap is true, since matches reads the pattern, which is
		// null for a servlet-name map.
		return matches(filterMap.getUrlPattern(), getPathInContext());
	}

	/**
	 * <code>true</code> if the request's path matches the pattern of the servlet map.
	 */
	public boolean triggersMap(ULSServletMap servletMap) {
		return matches(servletMap.getUrlPattern(), getPathInContext());
	}

	@Override
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws ServletException {
		throw new ServletException("no protocol upgrade"); //$NON-NLS-1$
	}

}
