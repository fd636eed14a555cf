/*
 * Starts JettyServiceContainer instances from XML elements on loopback, mostly with port 0 so the
 * system picks the port, and talks to them over HTTP or HTTPS. The tests cover basic
 * authentication, CORS and the refusal of TRACE, and serving a webapp folder found below the
 * de.obvara.base property. They also cover a TLS connector loading a JKS key store, port ranges
 * where a later candidate is used when the first is taken, and repeated configuration. Each
 * started container is stopped in a finally block so its port is freed even when an assertion
 * fails.
 */
package de.obvara.service.jetty.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.service.api.IService;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Jetty service container configured from its element publishes services on 127.0.0.1.
 */
class JettyServiceContainerTest {

	/**
	 * Answers the operation "upper" with its first argument in upper case.
	 */
	public static class UpperService implements IService {
		/**
		 * Answers any operation with the operation, a colon and the first argument upper-cased;
		 * for operation shout and text abc the body is shout:ABC.
		 */
		@Override
		public Object call(String operation, IArgs args) {
			return operation + ":" + String.valueOf(args.get(0)).toUpperCase();
		}
	}

	/**
	 * One context at / holds UpperService at /upper, so a request to /upper/shout calls operation
	 * shout, and the tests show the query value of text arriving as the first argument.
	 */
	private static final String SERVICE = "<context id='main' path='/'>"
			+ "<service id='upper' path='/upper' class='" + UpperService.class.getName() + "'/></context>";

	/**
	 * Parses the XML text as UTF-8 and returns its root element, the form configure takes.
	 */
	static IElement element(String xml) throws IOException {
		return ElementFactory.get().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getRootElement();
	}

	/**
	 * user is name:password, sent Base64-encoded in a Basic Authorization header; null sends no
	 * header, which the tests use to provoke 401. The connection is only prepared here; the
	 * request goes out on the first call such as getResponseCode.
	 */
	static HttpURLConnection open(String url, String method, String user) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (user != null) {
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		return connection;
	}

	/**
	 * getInputStream throws IOException for error statuses, so this is called only after a 200
	 * response.
	 */
	static String body(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void servicesAreReachedWithBasicAuthAndTraceIsRefused() throws Exception {
		JettyServiceContainer container = new JettyServiceContainer();
		// port 0 lets the system choose a free port, and bindLocalhost keeps the connector on
		// loopback, so every URL uses 127.0.0.1.
		container.configure(element("<container id='web' port='0' bindLocalhost='true' corsEnabled='true'"
				+ " corsAllowedOrigins='http://allowed.example'>"
				+ "<clientAuth type='basic'><user name='alice' password='secret'/></clientAuth>" + SERVICE
				+ "</container>"));
		container.start();
		try {
			String base = "http://127.0.0.1:" + container.getCurrentPort();
			// After start, getPort reports the port actually bound, not the configured 0.
			assertEquals(container.getCurrentPort(), container.getPort());

			// HttpURLConnection drops the Origin header
			HttpResponse<String> call = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create(base + "/upper/shout?text=abc")).header("Origin", "http://allowed.example")
					.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes()))
					.build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, call.statusCode());
			assertEquals("shout:ABC", call.body());
			// The origin listed in corsAllowedOrigins is echoed back in
			// Access-Control-Allow-Origin.
			assertEquals("http://allowed.example", call.headers().firstValue("Access-Control-Allow-Origin").get());

			// Without credentials, and with a wrong password on the next line, the container
			// answers 401.
			assertEquals(401, open(base + "/upper/shout?text=abc", "GET", null).getResponseCode());
			assertEquals(401, open(base + "/upper/shout?text=abc", "GET", "alice:wrong").getResponseCode());
			// TRACE is refused with 405 even with valid credentials.
			assertEquals(405, open(base + "/upper/shout", "TRACE", "alice:secret").getResponseCode());
		} finally {
			container.stop();
		}
	}

	@Test
	void webappBindingServesTheServiceFolder(@TempDir Path base) throws Exception {
		Files.createDirectories(base.resolve("site/WEB-INF"));
		// A WEB-INF folder with a web.xml marks site as a web application folder for the binding.
		Files.writeString(base.resolve("site/WEB-INF/web.xml"),
				"<web-app xmlns='https://jakarta.ee/xml/ns/jakartaee' version='6.0'/>");
		Files.writeString(base.resolve("site/hello.txt"), "hello webapp");
		// setProperty returns the old value, which the finally block restores or clears so later
		// tests see the property as before.
		String previous = System.setProperty("de.obvara.base", base.toString());
		JettyServiceContainer container = new JettyServiceContainer();
		try {
			// The webapp binding serves the site folder below the base directory, and hello.txt is
			// reached at /site, not below the context path /apps.
			container.configure(element("<container id='apps' port='0' bindLocalhost='true'>"
					+ "<binding class='" + WebappServiceBinding.class.getName() + "'/>"
					+ "<context id='main' path='/apps'><service id='site' path='/site'/></context></container>"));
			container.start();
			HttpURLConnection call = open("http://127.0.0.1:" + container.getCurrentPort() + "/site/hello.txt",
					"GET", null);
			assertEquals(200, call.getResponseCode());
			assertEquals("hello webapp", body(call));
		} finally {
			container.stop();
			if (previous == null) {
				System.clearProperty("de.obvara.base");
			} else {
				System.setProperty("de.obvara.base", previous);
			}
		}
	}

	@Test
	void tlsConnectorUsesTheConfiguredKeyStore(@TempDir Path dir) throws Exception {
		KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1");
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
				new Date(System.currentTimeMillis() + 3600000), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(null, null);
		// Key and store get different passwords, so the container must apply keystorePassword to
		// the store and keyPassword to the key.
		keyStore.setKeyEntry("server", keyPair.getPrivate(), "keypass".toCharArray(),
				new X509Certificate[] { certificate });
		File keyStoreFile = dir.resolve("server.jks").toFile();
		try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
			keyStore.store(out, "storepass".toCharArray());
		}
		JettyServiceContainer container = new JettyServiceContainer();
		container.configure(element("<container id='tls' port='0' bindLocalhost='true' useSsl='true' keystore='"
				+ keyStoreFile.getAbsolutePath() + "' keystorePassword='storepass' keyPassword='keypass'>" + SERVICE
				+ "</container>"));
		container.start();
		try {
			KeyStore trust = KeyStore.getInstance("JKS");
			trust.load(null, null);
			// The trust store holds this certificate as its one entry, and the SSL context is
			// built from it with no key managers.
			trust.setCertificateEntry("server", certificate);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection call = (HttpsURLConnection) new URL(
					"https://127.0.0.1:" + container.getCurrentPort() + "/upper/whisper?text=tls").openConnection();
			call.setSSLSocketFactory(ssl.getSocketFactory());
			// The certificate names the host only in its CN, so the hostname verifier is replaced
			// by one that accepts exactly the loopback address text.
			call.setHostnameVerifier((host, session) -> InetAddress.getLoopbackAddress().getHostAddress().equals(host));
			assertEquals(200, call.getResponseCode());
			assertEquals("whisper:TLS", body(call));
		} finally {
			container.stop();
		}
	}

	@Test
	void portCandidatesAreTriedInTurn() throws Exception {
		// Occupies a loopback port picked by the system, so the first candidate of the range below
		// is taken.
		ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// the next port must be free for the second candidate
		while (!isFree(taken.getLocalPort() + 1)) {
			// While port+1 is busy, the socket is closed and another port picked.
			taken.close();
			taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		}
		try {
			int port = taken.getLocalPort();
			JettyServiceContainer container = new JettyServiceContainer();
			// The range port-(port+1), for example 40000-40001 when port is 40000, gives two
			// candidates; the first fails because taken holds it.
			container.configure(element("<container id='ports' port='" + port + "-" + (port + 1)
					+ "' bindLocalhost='true'>" + SERVICE + "</container>"));
			container.start();
			try {
				// Both getters report the second candidate, port+1.
				assertEquals(port + 1, container.getCurrentPort());
				assertEquals(port + 1, container.getPort());
			} finally {
				container.stop();
			}
		} finally {
			taken.close();
		}
	}

	private static boolean isFree(int port) {
		// Binding and closing at once tells whether the port is free right now; a bind failure
		// reads as taken.
		try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	void configuringAgainReplacesTheUsers() throws Exception {
		JettyServiceContainer container = new JettyServiceContainer();
		IElement config = element("<container id='web' port='0'><clientAuth type='basic'>"
				+ "<user name='alice' password='secret'/></clientAuth></container>");
		container.configure(config);
		// Configuring twice with the same element must not add the user again: one user remains,
		// and basic auth stays on.
		container.configure(config);
		assertEquals(1, container.getUsers().size());
		assertTrue(container.isUseBasicAuth());
	}

}
