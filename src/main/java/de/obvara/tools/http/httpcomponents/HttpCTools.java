/*
 * Provides static helpers that look up headers by name, ignoring case, in a Header array and parse
 * their values. Lookups by name go through getFirstHeader, so the earliest matching header wins,
 * and a null array counts as no headers. The element helpers read only the first element of a
 * header value: its name or one of its parameters. They fall back to the caller's default when
 * nothing matches. The String overloads wrap a raw value in a nameless BasicHeader so the same
 * parsing applies.
 */
package de.obvara.tools.http.httpcomponents;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

/**
 * Helper methods to evaluate HTTP headers.
 * 
 */
public class HttpCTools {

	/**
	 * A null array gives false.
	 */
	public static boolean containsHeader(Header[] headers, String name) {
		if (headers == null) {
			return false;
		}
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the raw, unparsed value, or null when the header is absent.
	 */
	public static String getContentDisposition(Header[] headers) {
		Header cdh = getFirstHeader(headers, "content-disposition");
		return cdh == null ? null : cdh.getValue();
	}

	/**
	 * For "attachment; filename=a.txt" this returns "attachment".
	 */
	public static String getContentDispositionName(Header[] headers, String def) {
		return getHeaderElementName(headers, "content-disposition", def);
	}

	/**
	 * For "attachment; filename=a.txt" this returns "a.txt", and def when there is no filename
	 * parameter.
	 */
	public static String getContentDispositionParamFilename(Header[] headers,
			String def) {
		return getHeaderElementParam(headers, "content-disposition", "filename",
				def);
	}

	/**
	 * The value is taken as the first element name and trimmed before parsing; "1234" gives 1234.
	 * A missing header, "abc", or a number beyond the int range gives -1.
	 */
	public static int getContentLength(Header[] headers) {
		String contentLength = getHeaderElementName(headers, "content-length",
				null);
		if (contentLength != null) {
			try {
				return Integer.parseInt(contentLength.trim());
			} catch (NumberFormatException ex) {
				// fall through and return an error
			}
		}
		return -1;
	}

	public static String getContentType(Header[] headers) {
		Header cth = getFirstHeader(headers, "Content-Type");
		if (cth != null) {
			return cth.getValue();
		}
		return null;
	}

	public static String getContentTypeName(Header[] headers, String def) {
		return getHeaderElementName(headers, "Content-Type", def);
	}

	/**
	 * For "text/html; charset=UTF-8" this returns "UTF-8".
	 */
	public static String getContentTypeParamCharset(Header[] headers, String def) {
		return getHeaderElementParam(headers, "Content-Type", "charset", def);
	}

	/**
	 * The scan runs in array order, so with repeated headers the earliest one is returned.
	 */
	public static Header getFirstHeader(Header[] headers, String name) {
		if (headers == null) {
			return null;
		}
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	/**
	 * Returns def when the header is null or its value parses to no elements.
	 */
	public static String getHeaderElementName(Header header, String def) {
		if (header != null) {
			HeaderElement[] elements = header.getElements();
			if (elements.length > 0) {
				return elements[0].getName();
			}
		}
		return def;

	}

	public static String getHeaderElementName(Header[] headers, String headerName, String def) {
		Header header = getFirstHeader(headers, headerName);
		if (header != null) {
			HeaderElement[] elements = header.getElements();
			if (elements.length > 0) {
				return elements[0].getName();
			}
		}
		return def;
	}

	public static String getHeaderElementName(String headerValue, String def) {
		if (headerValue == null) {
			return def;
		}
		// The header name is left empty because only the value is parsed.
		return getHeaderElementName(new BasicHeader("", headerValue), def);
	}

	/**
	 * The second argument is the name of the parameter looked up in the first element, not a
	 * header name.
	 */
	public static String getHeaderElementParam(Header header, String headerName,
			String def) {
		if (header != null) {
			HeaderElement[] elements = header.getElements();
			if (elements.length > 0) {
				NameValuePair nvp = elements[0]
						.getParameterByName(headerName);
				if (nvp != null) {
					return nvp.getValue();
				}
			}
		}
		return def;
	}

	/**
	 * Only the first element of the first matching header is consulted. Repeated headers and later
	 * elements are ignored.
	 */
	public static String getHeaderElementParam(Header[] headers,
			String headerName, String headerElementName, String def) {
		Header header = getFirstHeader(headers, headerName);
		if (header != null) {
			HeaderElement[] elements = header.getElements();
			if (elements.length > 0) {
				NameValuePair nvp = elements[0]
						.getParameterByName(headerElementName);
				if (nvp != null) {
					return nvp.getValue();
				}
			}
		}
		return def;
	}

	public static String getHeaderElementParam(String headerValue,
			String headerName, String def) {
		if (headerValue == null) {
			return def;
		}
		return getHeaderElementParam(new BasicHeader("", headerValue),
				headerName, def);
	}

	/**
	 * Always returns an array, empty when nothing matches, with matches in their original order.
	 */
	public static Header[] getHeaders(Header[] headers, String name) {
		List<Header> result = new ArrayList<Header>();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				Header header = headers[i];
				if (header.getName().equalsIgnoreCase(name)) {
					result.add(header);
				}
			}
		}
		return result.toArray(new Header[result.size()]);
	}

	/**
	 * Scanning backwards makes the last occurrence win, the opposite of getFirstHeader.
	 */
	public static Header getLastHeader(Header[] headers, String name) {
		if (headers == null) {
			return null;
		}
		for (int i = headers.length - 1; i >= 0; i--) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

}
