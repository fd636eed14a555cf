package de.obvara.uls.container;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A servlet context set up from its web.xml dispatches requests through filters to servlets.
 */
class ULSServletContextTest {

	/**
	 * Greets with the context's "greeting" and its own "mark"; echoes a POST body.
	 */
	public static class GreetServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The output is greeting, name, mark, then context path, servlet path and path info.
			// For example, /app/greet/bob?name=Bob gives "Hello Bob! /app|/greet|/bob".
			response.getWriter().write(getServletContext().getInitParameter("greeting") + " "
					+ request.getParameter("name") + getInitParameter("mark") + " " + request.getContextPath() + "|"
					+ request.getServletPath() + "|" + request.getPathInfo());
			response.getWriter().flush();
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Copies only what the request stream yields, which dispatch limits through
			// Content-Length.
			response.getOutputStream().write(request.getInputStream().readAllBytes());
		}
	}

	/**
	 * Adds its "name" to the header X-Trace.
	 */
	public static class TraceFilter implements Filter {
		/**
		 * Set only by init, so it stays null until the container initializes the filter.
		 */
		private String name;

		@Override
		public void init(FilterConfig config) {
			name = config.getInitParameter("name");
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			((HttpServletResponse) response).addHeader("X-Trace", name);
			// The header is added before the chain continues, so X-Trace lists the filters in the
			// order they ran.
			chain.doFilter(request, response);
		}
	}

	private static final String WEB_XML = "<web-app xmlns='https://jakarta.ee/xml/ns/jakartaee'>"
			+ "<display-name>greeter</display-name>"
			+ "<context-param><param-name>greeting</param-name><param-value>Hello</param-value></context-param>"
			+ servlet("greet", "!") + servlet("text", "?")
			+ "<servlet-mapping><servlet-name>greet</servlet-name><url-pattern>/greet/*</url-pattern></servlet-mapping>"
			+ "<servlet-mapping><servlet-name>text</servlet-name><url-pattern>*.txt</url-pattern></servlet-mapping>"
			+ filter("all") + filter("named")
			+ "<filter-mapping><filter-name>all</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
			+ "<filter-mapping><filter-name>named</filter-name><servlet-name>greet</servlet-name></filter-mapping>"
			+ "</web-app>";

	private static String servlet(String name, String mark) {
		return "<servlet><servlet-name>" + name + "</servlet-name><servlet-class>" + GreetServlet.class.getName()
				+ "</servlet-class><init-param><param-name>mark</param-name><param-value>" + mark
				+ "</param-value></init-param></servlet>";
	}

	private static String filter(String name) {
		return "<filter><filter-name>" + name + "</filter-name><filter-class>" + TraceFilter.class.getName()
				+ "</filter-class><init-param><param-name>name</param-name><param-value>" + name
				+ "</param-value></init-param></filter>";
	}

	/**
	 * Content-Length is set to at most 5, so "hello world" is read as "hello". body.length()
	 * counts chars, which equals the UTF-8 byte count only for ASCII bodies.
	 */
	private static ULSServletResponse dispatch(ULSServletContainer container, String method, String uri, String body,
			ByteArrayOutputStream out) throws Exception {
		ULSServletRequest request = new ULSServletRequest(method, uri,
				Map.of("Content-Length", String.valueOf(Math.min(body.length(), 5))),
				new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		ULSServletResponse response = new ULSServletResponse(out);
		container.dispatch(request, response);
		return response;
	}

	@Test
	void requestsRunThroughFiltersToTheMappedServlet(@TempDir Path dir) throws Exception {
		Path docBase = dir.resolve("app");
		Files.createDirectories(docBase.resolve("WEB-INF"));
		Files.writeString(docBase.resolve("WEB-INF/web.xml"), WEB_XML);
		// The context's path /app is taken from the docBase directory name "app".
		ULSServletContainer container = new ULSServletContainer("uls", dir.toFile());
		ULSServletContext context = ULSServletContext.create(container, docBase.toFile(), null);
		container.addServletContext(context);
		// The context must be started before dispatching.
		context.start();
		assertTrue(context.isStarted());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ULSServletResponse response = dispatch(container, "GET", "/app/greet/bob?name=Bob", "", out);
			assertEquals("Hello Bob! /app|/greet|/bob", out.toString(StandardCharsets.ISO_8859_1));
			// The filter mapped by URL pattern runs before the one mapped by servlet name.
			assertEquals(List.of("all", "named"), response.getHeaders("X-Trace"));

			// a prefix pattern wins over an extension pattern
			out.reset();
			dispatch(container, "GET", "/app/greet/notes.txt?name=Ann", "", out);
			assertEquals("Hello Ann! /app|/greet|/notes.txt", out.toString(StandardCharsets.ISO_8859_1));
			out.reset();
			response = dispatch(container, "GET", "/app/notes/a.txt?name=Ann", "", out);
			// An extension match makes the whole path the servlet path with null path info. Only
			// "all" applies, because "named" is bound to greet.
			assertEquals("Hello Ann? /app|/notes/a.txt|null", out.toString(StandardCharsets.ISO_8859_1));
			assertEquals(List.of("all"), response.getHeaders("X-Trace"));

			// the body is read up to the content length
			out.reset();
			dispatch(container, "POST", "/app/greet/echo", "hello world", out);
			assertEquals("hello", out.toString(StandardCharsets.UTF_8));

			// An unmapped path is not written as a response. dispatch throws a ULSException
			// carrying 404.
			ULSException e = assertThrows(ULSException.class,
					() -> dispatch(container, "GET", "/app/none", "", new ByteArrayOutputStream()));
			assertEquals(404, e.getStatus());
		} finally {
			// Stopped in finally so the context shuts down even when an assertion fails.
			context.stop();
		}
		assertFalse(context.isStarted());
	}

	@Test
	void truncatedBodyEndsTheStreamAndLeavesTheMissingBytes() throws Exception {
		// Ten bytes are declared but only four arrive.
		ULSServletRequest request = new ULSServletRequest("POST", "/app/x", Map.of("Content-Length", "10"),
				new ByteArrayInputStream("abcd".getBytes(StandardCharsets.UTF_8)));
		ServletInputStream in = request.getInputStream();
		byte[] buffer = new byte[16];
		// The first read returns the four bytes that exist.
		assertEquals(4, in.read(buffer, 0, buffer.length));
		assertArrayEquals("abcd".getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOf(buffer, 4));
		// The end of the underlying data ends the stream, even though fewer than 10 bytes arrived.
		assertEquals(-1, in.read(buffer, 0, buffer.length));
		// 6 is the 10 declared minus the 4 delivered.
		assertEquals(6, in.available());
		// Not finished, since the declared length was never reached.
		assertFalse(in.isFinished());
	}

}
