/*
 * Implements a servlet response over a plain output stream. Body bytes go straight to that stream,
 * while status, headers and content type are only recorded in fields for the code that created the
 * response to read and send. Cookie, date, int and content headers are all stored as strings in
 * one case-insensitive header map that the add, set and get methods share. The body can be taken
 * once, either as a byte stream or as a writer but never both. The first written byte or a
 * flushBuffer call commits the response, after which reset, sendError and sendRedirect throw.
 */
package de.obvara.uls.container;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The response to a {@link ULSServletRequest}: the body is written to the given stream, status and
 * headers are kept for the caller that sends them.
 */
public class ULSServletResponse implements HttpServletResponse {

	private final OutputStream out;

	/**
	 * Keys compare without case, so "content-type" and "Content-Type" share one list, and each
	 * list keeps its values in the order they were added.
	 */
	private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	private int status = SC_OK;

	/**
	 * Used to build the writer, and only changeable until getWriter has been called.
	 */
	private String characterEncoding = "ISO-8859-1"; //$NON-NLS-1$

	private String contentType;

	private Locale locale = Locale.getDefault();

	/**
	 * Set by the first byte written to the body stream and by flushBuffer, and never cleared, not
	 * even by reset.
	 */
	private boolean committed;

	/**
	 * Only set while the body was taken as a byte stream; getWriter clears it again after wrapping
	 * its own stream.
	 */
	private ServletOutputStream outputStream;

	private PrintWriter writer;

	private ULSServletContext servletContext;

	/**
	 * @param out
	 *            the stream the body is written to
	 */
	public ULSServletResponse(OutputStream out) {
		this.out = out;
	}

	@Override
	public void addCookie(Cookie cookie) {
		// A null cookie value gives an empty value, e.g. "id=".
		StringBuilder header = new StringBuilder(cookie.getName()).append('=')
				.append(cookie.getValue() == null ? "" : cookie.getValue()); //$NON-NLS-1$
		// A negative max age adds neither Max-Age nor Expires. For a max age of 3600, Expires is
		// the current time plus 3,600,000 ms.
		if (cookie.getMaxAge() >= 0) {
			header.append("; Max-Age=").append(cookie.getMaxAge()); //$NON-NLS-1$
			header.append("; Expires=") //$NON-NLS-1$
					.append(formatDate(System.currentTimeMillis() + cookie.getMaxAge() * 1000L));
		}
		if (cookie.getDomain() != null) {
			header.append("; Domain=").append(cookie.getDomain()); //$NON-NLS-1$
		}
		if (cookie.getPath() != null) {
			header.append("; Path=").append(cookie.getPath()); //$NON-NLS-1$
		}
		if (cookie.getSecure()) {
			header.append("; Secure"); //$NON-NLS-1$
		}
		if (cookie.isHttpOnly()) {
			header.append("; HttpOnly"); //$NON-NLS-1$
		}
		addHeader("Set-Cookie", header.toString()); //$NON-NLS-1$
	}

	@Override
	public void addDateHeader(String name, long date) {
		addHeader(name, formatDate(date));
	}

	@Override
	public synchronized void addHeader(String name, String value) {
		// Appends to any values already there, whereas setHeader replaces them.
		headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	@Override
	public void addIntHeader(String name, int value) {
		addHeader(name, String.valueOf(value));
	}

	@Override
	public synchronized boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	@Override
	public String encodeRedirectURL(String url) {
		return url;
	}

	@Override
	public String encodeURL(String url) {
		return url;
	}

	@Override
	public synchronized void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		// Commits even when nothing was written, so a later reset or sendError throws.
		committed = true;
		out.flush();
	}

	private String formatDate(long date) {
		// Gives the RFC 1123 form in UTC, which the date headers and the cookie Expires attribute
		// share.
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(date).atOffset(ZoneOffset.UTC));
	}

	@Override
	public int getBufferSize() {
		// The response has no buffer of its own: bytes reach the stream as they are written, so
		// setBufferSize has nothing to change.
		return 0;
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public synchronized String getHeader(String name) {
		List<String> values = headers.get(name);
		// Returns only the first of several values.
		return values == null ? null : values.get(0);
	}

	@Override
	public synchronized Collection<String> getHeaderNames() {
		// Returns a copy, so callers can iterate while the headers change.
		return new ArrayList<>(headers.keySet());
	}

	@Override
	public synchronized Collection<String> getHeaders(String name) {
		List<String> values = headers.get(name);
		return values == null ? List.of() : new ArrayList<>(values);
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public synchronized ServletOutputStream getOutputStream() {
		// Mirrors the check in getWriter, so the body is accessed in only one way per response.
		if (writer != null) {
			throw new IllegalStateException("getWriter() was called"); //$NON-NLS-1$
		}
		if (outputStream == null) {
			// The stream is always ready and ignores a write listener, so writes block on the
			// underlying stream.
			outputStream = new ServletOutputStream() {

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener listener) {
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// Any write commits the response, even if the write itself then fails.
					committed = true;
					out.write(b, off, len);
				}

				@Override
				public void write(int b) throws IOException {
					committed = true;
					out.write(b);
				}

				@Override
				public void flush() throws IOException {
					out.flush();
				}
			};
		}
		return outputStream;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public synchronized PrintWriter getWriter() {
		if (writer == null) {
			if (outputStream != null) {
				throw new IllegalStateException("getOutputStream() was called"); //$NON-NLS-1$
			}
			ServletOutputStream stream = getOutputStream();
			// Clears the field, which only marks a stream handed to a caller. The writer keeps its
			// own reference, and getOutputStream now fails on the writer check.
			outputStream = null;
			// Fixes the encoding, so setCharacterEncoding is ignored from now on. The
			// OutputStreamWriter buffers, so text reaches the stream and commits the response only
			// when the writer flushes, e.g. in flushBuffer.
			writer = new PrintWriter(new OutputStreamWriter(stream, Charset.forName(characterEncoding)));
		}
		return writer;
	}

	@Override
	public boolean isCommitted() {
		return committed;
	}

	@Override
	public synchronized void reset() {
		if (committed) {
			throw new IllegalStateException("response committed"); //$NON-NLS-1$
		}
		// Keeps the character encoding and locale. No body is buffered, so there is none to
		// discard.
		headers.clear();
		status = SC_OK;
		contentType = null;
	}

	@Override
	public void resetBuffer() {
		if (committed) {
			throw new IllegalStateException("response committed"); //$NON-NLS-1$
		}
	}

	/**
	 * Set the status and write <code>message</code> (if any) as plain text body.
	 */
	@Override
	public void sendError(int sc, String message) throws IOException {
		if (committed) {
			throw new IllegalStateException("response committed"); //$NON-NLS-1$
		}
		setStatus(sc);
		// Without a message no body is written. With one, getWriter throws if the body was already
		// taken as a byte stream.
		if (message != null) {
			setContentType("text/plain"); //$NON-NLS-1$
			getWriter().write(message);
		}
		// Commits the response, so it can no longer be reset.
		flushBuffer();
	}

	@Override
	public void sendError(int sc) throws IOException {
		sendError(sc, null);
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		if (committed) {
			throw new IllegalStateException("response committed"); //$NON-NLS-1$
		}
		// Sends 302 with the Location exactly as given; a relative URL is not resolved.
		setStatus(SC_FOUND);
		setHeader("Location", location); //$NON-NLS-1$
		flushBuffer();
	}

	@Override
	public void setBufferSize(int size) {
	}

	@Override
	public synchronized void setCharacterEncoding(String charset) {
		// A null charset is ignored as well.
		if (writer == null && charset != null) {
			characterEncoding = charset;
		}
	}

	@Override
	public void setContentLength(int length) {
		setIntHeader("Content-Length", length); //$NON-NLS-1$
	}

	@Override
	public void setContentLengthLong(long length) {
		setHeader("Content-Length", String.valueOf(length)); //$NON-NLS-1$
	}

	/**
	 * Set the content type; a "charset" parameter sets the character encoding, too.
	 */
	@Override
	public synchronized void setContentType(String type) {
		contentType = type;
		// For "text/html; charset=UTF-8" the match is at index 11, so the encoding becomes the
		// trimmed text from index 19 on, "UTF-8". The match ignores case, while the header keeps
		// the type as given.
		int charset = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset="); //$NON-NLS-1$
		if (charset >= 0) {
			setCharacterEncoding(type.substring(charset + 8).trim());
		}
		// A null type removes the Content-Type header.
		setHeader("Content-Type", type); //$NON-NLS-1$
	}

	@Override
	public void setDateHeader(String name, long date) {
		setHeader(name, formatDate(date));
	}

	@Override
	public synchronized void setHeader(String name, String value) {
		// A null value removes every value of the header.
		if (value == null) {
			headers.remove(name);
		} else {
			List<String> values = new ArrayList<>();
			values.add(value);
			headers.put(name, values);
		}
	}

	@Override
	public void setIntHeader(String name, int value) {
		setHeader(name, String.valueOf(value));
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setServletContext(ULSServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@Override
	public void setStatus(int sc) {
		status = sc;
	}

}
