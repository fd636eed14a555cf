package de.obvara.tools.http.httpcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * HTTP clients of the builder and the factory against a server (or proxy) on 127.0.0.1 that
 * asks for basic authentication; the credentials come from the {@link CredentialProvider}, which
 * asks the JDK's default authenticator.
 */
class StandardHttpClientBuilderTest {

	/**
	 * Answers with the request body, a content disposition and a content type once the request
	 * carries the valid password (as server, or as proxy if <code>proxy</code>). Without
	 * credentials or with a wrong (revoked) one it challenges.
	 */
	static class StandIn {

		final HttpServer server;

		volatile String validPassword = "first";

		StandIn(boolean proxy) throws IOException {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String authorization = exchange.getRequestHeaders().getFirst(proxy ? "Proxy-Authorization" : "Authorization");
				int refused = proxy ? 407 : 401;
				if (authorization == null || !authorization.equals("Basic " + Base64.getEncoder()
						.encodeToString(("user:" + validPassword).getBytes(StandardCharsets.UTF_8)))) {
					exchange.getResponseHeaders().add(proxy ? "Proxy-Authenticate" : "WWW-Authenticate", "Basic realm=\"test\"");
					exchange.sendResponseHeaders(refused, -1);
				} else {
					exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"echo.bin\"");
					exchange.getResponseHeaders().add("Content-Type", "application/octet-stream; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}

		String url() {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
	}

	private final Deque<String> passwords = new ArrayDeque<>();

	private ICredentialProvider savedProvider;

	private Authenticator savedAuthenticator;

	private ProxySelector savedProxySelector;

	private final List<StandIn> standIns = new ArrayList<>();

	@BeforeEach
	void installAuthenticator() {
		savedProvider = CredentialProvider.get();
		savedAuthenticator = Authenticator.getDefault();
		savedProxySelector = ProxySelector.getDefault();
		// a provider with an empty credential cache
		CredentialProvider.set(new CredentialProvider() {
		});
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				String password = passwords.poll();
				return password == null ? null : new PasswordAuthentication("user", password.toCharArray());
			}
		});
	}

	@AfterEach
	void restore() {
		Authenticator.setDefault(savedAuthenticator);
		ProxySelector.setDefault(savedProxySelector);
		CredentialProvider.set(savedProvider);
		standIns.forEach(s -> s.server.stop(0));
	}

	private StandIn start(boolean proxy) throws IOException {
		StandIn standIn = new StandIn(proxy);
		standIns.add(standIn);
		return standIn;
	}

	private static String post(HttpClient client, String url, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		HttpResponse response = client.execute(post);
		assertEquals(200, response.getStatusLine().getStatusCode());
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}

	@Test
	void entitiesAreSentWithTheCredentialOfTheProvider(@TempDir Path dir) throws Exception {
		StandIn standIn = start(false);
		passwords.add("first");
		try (CloseableHttpClient client = new StandardHttpClientBuilder().build()) {
			HttpPost post = new HttpPost(standIn.url());
			post.setEntity(new LocatorEntity(new ByteArrayLocator("hello".getBytes(StandardCharsets.UTF_8), "a.txt"),
					ContentType.TEXT_PLAIN));
			HttpResponse response = client.execute(post);
			assertEquals(200, response.getStatusLine().getStatusCode());
			assertEquals("hello", EntityUtils.toString(response.getEntity()));
			assertEquals("echo.bin", HttpCTools.getContentDispositionParamFilename(response.getAllHeaders(), null));
			assertEquals("UTF-8", HttpCTools.getContentTypeParamCharset(response.getAllHeaders(), null));
			assertEquals(5, HttpCTools.getContentLength(response.getAllHeaders()));

			ByteBody bytes = new ByteBody("application/pdf", new byte[] { 1, 2, 3 });
			bytes.setFilename("b.pdf");
			String multipart = post(client, standIn.url(), MultipartEntityBuilder.create()
					.addPart("doc", new LocatorBody(new ByteArrayLocator("text part".getBytes(StandardCharsets.UTF_8), "c.txt")))
					.addPart("raw", bytes).build());
			assertTrue(multipart.contains("filename=\"c.txt\"") && multipart.contains("text part"));
			assertTrue(multipart.contains("filename=\"b.pdf\"") && multipart.contains("\u0001\u0002\u0003"));

			File file = Files.writeString(dir.resolve("d.txt"), "file content").toFile();
			assertEquals("file content", post(client, standIn.url(), new FileEntity(file, ContentType.TEXT_PLAIN)));
		}
		// the factory's clients use the provider too; the credential is cached by then
		HttpResponse response = HttpClientFactory.get().createHttpClient().execute(new HttpGet(standIn.url()));
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertTrue(passwords.isEmpty());
	}

	@Test
	void refusedCredentialIsReplacedForServerAndProxy() throws Exception {
		StandIn server = start(false);
		StandIn proxy = start(true);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}

			@Override
			public List<Proxy> select(URI uri) {
				// only requests to port 1 go through the proxy
				return List.of(uri.getPort() == 1 ? new Proxy(Proxy.Type.HTTP, proxy.server.getAddress()) : Proxy.NO_PROXY);
			}
		});
		try (CloseableHttpClient client = new StandardHttpClientBuilder().build()) {
			for (StandIn standIn : List.of(server, proxy)) {
				String url = standIn == proxy ? "http://127.0.0.1:1/" : standIn.url();
				passwords.add("first");
				HttpClientContext context = HttpClientContext.create();
				HttpResponse response = client.execute(new HttpGet(url), context);
				assertEquals(200, response.getStatusLine().getStatusCode());
				EntityUtils.consume(response.getEntity());
				// the credential is revoked: the refusal drops it, a new one is asked for and the
				// request sent again with it
				standIn.validPassword = "second";
				passwords.add("second");
				response = client.execute(new HttpGet(url), context);
				assertEquals(200, response.getStatusLine().getStatusCode());
				EntityUtils.consume(response.getEntity());
				assertTrue(passwords.isEmpty());
				// refused again and no new credential given: the refusal ends the request
				standIn.validPassword = "third";
				response = client.execute(new HttpGet(url), context);
				assertEquals(standIn == proxy ? 407 : 401, response.getStatusLine().getStatusCode());
				EntityUtils.consume(response.getEntity());
			}
		}
	}

}
