/*
 * Publishes JoinService through a JettyServiceContainer whose protocolServlet is ServiceServlet,
 * then posts hand-built SOAP 1.1 envelopes to it over HTTP. Each test gets a fresh container,
 * started before it and stopped after it. The tests check the callService result and how list and
 * map results are written as entry elements. They also check the log lines of
 * CommonLoggingInterceptor and which cases become SOAP faults with status 500.
 */
package de.obvara.service.servlet.cxf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.web.service.cxf.CommonLoggingInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The CXF protocol servlet publishes a service as the SOAP service "CallService".
 */
class ServiceServletTest {

	/**
	 * Joins its arguments with "+"; the operation "fail" fails, "list" and "map" answer them as a
	 * list and as a map with a nested list.
	 */
	public static class JoinService implements IService {
		@Override
		public Object call(String operation, IArgs args) throws ServiceException {
			// The message join failed is what the test later finds in the fault body.
			if (operation.equals("fail")) {
				throw new ServiceException("join failed");
			}
			if (operation.equals("list")) {
				return List.of(args.get(0), args.get(1));
			}
			if (operation.equals("map")) {
				// The map holds a nested list, which the servlet must write as an entry holding
				// entries.
				return Map.of("first", args.get(0), "rest", List.of(args.get(1)));
			}
			// Default: the operation followed by each argument after a plus; join with a and b
			// gives join+a+b.
			StringBuilder sb = new StringBuilder(operation);
			for (int i = 0; i < args.size(); i++) {
				sb.append('+').append(args.get(i));
			}
			return sb.toString();
		}
	}

	private JettyServiceContainer container;

	@BeforeEach
	void start() throws Exception {
		container = new JettyServiceContainer();
		// port 0 picks a free port for each test; post reads it back through getCurrentPort.
		container.configure(ElementFactory.get().parse(new ByteArrayInputStream(("<container id='soap' port='0'"
				+ " bindLocalhost='true' protocolServlet='" + ServiceServlet.class.getName() + "'>"
				+ "<context id='main' path='/'><service id='join' path='/join' class='" + JoinService.class.getName()
				+ "'/></context></container>").getBytes(StandardCharsets.UTF_8))).getRootElement());
		container.start();
	}

	@AfterEach
	void stop() throws Exception {
		container.stop();
	}

	private HttpURLConnection post(String header, String operation) throws IOException {
		// The header text is inserted verbatim into s:Header; the body always calls callService
		// with arguments a and b, and only the operation varies.
		String envelope = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Header>" + header
				+ "</s:Header><s:Body><c:callService xmlns:c='urn:obvara:service'><operation>" + operation
				+ "</operation><argument>a</argument><argument>b</argument></c:callService></s:Body></s:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + container.getCurrentPort() + "/join/").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		// text/xml with a SOAPAction header is the SOAP 1.1 form of the request; the action is an
		// empty quoted string.
		connection.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	private static String read(InputStream in) throws IOException {
		// try (in) closes the given stream after reading, whether it came from getInputStream or
		// getErrorStream.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void soapCallReachesTheServiceAndIsLogged() throws Exception {
		Logger messages = Logger.getLogger(CommonLoggingInterceptor.class.getName());
		// A CopyOnWriteArrayList, since the handler may publish from server threads while the test
		// thread reads the list afterwards.
		List<String> logged = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Level ALL lets every record of the interceptor's logger reach the handler.
		messages.setLevel(java.util.logging.Level.ALL);
		messages.addHandler(handler);
		try {
			HttpURLConnection connection = post("", "join");
			assertEquals(200, connection.getResponseCode());
			String response = read(connection.getInputStream());
			assertTrue(response.contains("<result>join+a+b</result>"), response);
		} finally {
			messages.removeHandler(handler);
			// null makes the logger inherit its level from its parent again, undoing the setLevel
			// above.
			messages.setLevel(null);
		}
		// The interceptor must log both directions: an inbound message naming callService and an
		// outbound one carrying the result.
		assertTrue(logged.stream().anyMatch(m -> m.startsWith("inbound message") && m.contains("callService")), logged::toString);
		assertTrue(logged.stream().anyMatch(m -> m.startsWith("outbound message") && m.contains("join+a+b")), logged::toString);
	}

	@Test
	void listAndMapResultsAreEntries() throws Exception {
		String list = read(post("", "list").getInputStream());
		// A list result becomes entries keyed by position, 0 and 1.
		assertTrue(list.contains("<result><entry key=\"0\">a</entry><entry key=\"1\">b</entry></result>"), list);
		String map = read(post("", "map").getInputStream());
		// Map entries are checked one at a time because Map.of has no fixed order; the nested list
		// under rest becomes an inner entry keyed 0.
		assertTrue(map.contains("<entry key=\"first\">a</entry>"), map);
		assertTrue(map.contains("<entry key=\"rest\"><entry key=\"0\">b</entry></entry>"), map);
	}

	@Test
	void addressingHeadersAreUnderstoodOthersAndFailuresAreFaults() throws Exception {
		String mustUnderstand = " xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' s:mustUnderstand='1'>x</";
		// A To header in the addressing namespace, marked mustUnderstand, is understood, so the
		// call succeeds with 200.
		HttpURLConnection understood = post(
				"<a:To xmlns:a='http://schemas.xmlsoap.org/ws/2004/08/addressing'" + mustUnderstand + "a:To>", "join");
		assertEquals(200, understood.getResponseCode());

		HttpURLConnection unknown = post("<u:Other xmlns:u='urn:unknown'" + mustUnderstand + "u:Other>", "join");
		// An unknown mustUnderstand header yields a 500 fault naming MustUnderstand; its body is
		// read from getErrorStream because getInputStream throws on error statuses.
		assertEquals(500, unknown.getResponseCode());
		assertTrue(read(unknown.getErrorStream()).contains("MustUnderstand"));

		HttpURLConnection failed = post("", "fail");
		assertEquals(500, failed.getResponseCode());
		// A ServiceException thrown by the service becomes a 500 fault that carries its message.
		assertTrue(read(failed.getErrorStream()).contains("join failed"));
	}

}
