/*
 * Stand-in for a Gears signing server and its sign-in (an OAuth 2.0 authorization server), on
 * 127.0.0.1; its base URL is the "url"/"baseUrl" setting of the Gears device.
 *
 * Given the issuers of client certificates, it serves HTTPS (the JDK's default protocols, TLS 1.3
 * first; its TLS certificate is getTlsCertificate()), and a client certificate of such an issuer
 * (or one of them) signs in, too.
 *
 * API (JSON, Basic, Bearer or client-certificate authentication):
 *   POST /api/v1/flow/signer/create           RequestSignerCreate -> ResponseSignerCreate
 *   POST /api/v1/flow/conversation/acknowledge RequestAcknowledge -> ResponseAcknowledge
 *   POST /api/v1/flow/conversation/cancel      RequestCancel -> ResponseCancel
 * A conversation replies with processing stages (as many as set), a PIN request (if a PIN is set),
 * an HTTP redirect to /consent (if set; the consent page redirects to the request's option
 * "redirectUri"), then the result: a detached CMS signature per document made with the server's
 * own key (a document of type digestinfo is signed as that digest), with the certificate as
 * validation data. A wrong PIN, a missing consent or a failed signature give an error stage; a
 * cancelled conversation gives a cancel stage.
 * Sign-in: /.well-known/oauth-authorization-server, /oauth2/authorize (the user signs in with
 * Basic credentials, the code goes to redirect_uri), /oauth2/token (authorization_code and
 * refresh_token grants, client_secret_basic); its access tokens are accepted by the API.
 *
 * Run: java -cp <classes>:<dependencies> de.obvara.stubs.gears.GearsServer [port [user:password]]
 */
package de.obvara.stubs.gears;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalRequest;
import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoError;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoErrorDetail;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoCancelStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoConversationSnapshot;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoErrorStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoHttpRedirectStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoProcessingStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoRequestInputStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestCancel;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseCancel;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.stubs.bnotk.RemoteSignatureHosts;
import de.obvara.tools.jaxrs.exception.ResponseError;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The Gears server and sign-in stand-in.
 */
public class GearsServer implements AutoCloseable {

	private static final String DIGESTINFO = "application/vnd.obvara.asn1.digestinfo";

	/**
	 * The state of a signer conversation.
	 */
	private class Conversation {
		final String handle = UUID.randomUUID().toString();
		final RequestSignerCreate request;
		int polls;
		boolean pinEntered;
		boolean consented;
		boolean cancelled;
		DtoReplyStage stage;

		Conversation(RequestSignerCreate request) {
			this.request = request;
		}
	}

	public static void main(String[] args) throws Exception {
		GearsServer server = new GearsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1) {
			server.addUser(args[1].split(":", 2)[0], args[1].split(":", 2)[1]);
		}
		System.out.println(server.getUrl());
	}

	private final ObjectMapper mapper = new ObjectMapper();

	private final HttpServer server;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final KeyPair keyPair;

	private final X509Certificate certificate;

	private X509Certificate tlsCertificate;

	private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();

	private final Map<String, String> users = new ConcurrentHashMap<>();

	private final Map<String, String> codes = new ConcurrentHashMap<>();

	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

	private String clientId;

	private String clientSecret;

	private String pin;

	private boolean consent;

	private int processing;

	private volatile RequestSignerCreate lastRequest;

	public GearsServer(int port, X509Certificate... clientIssuers) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Gears Stand-in Signer");
		certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
				keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		if (clientIssuers.length == 0) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} else {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			((HttpsServer) server).setHttpsConfigurator(tls(clientIssuers));
		}
		server.setExecutor(executor);
		server.createContext("/api/v1/flow/signer/create", exchange -> api(exchange, this::create));
		server.createContext("/api/v1/flow/conversation/acknowledge", exchange -> api(exchange, this::acknowledge));
		server.createContext("/api/v1/flow/conversation/cancel", exchange -> api(exchange, this::cancel));
		server.createContext("/consent", this::consent);
		server.createContext("/.well-known/oauth-authorization-server", this::metadata);
		server.createContext("/oauth2/authorize", this::authorize);
		server.createContext("/oauth2/token", this::token);
		server.start();
	}

	private ConversationalResponse acknowledge(HttpExchange exchange) throws IOException {
		RequestAcknowledge request = mapper.readValue(exchange.getRequestBody(), RequestAcknowledge.class);
		Conversation c = lookup(request);
		synchronized (c) {
			if (c.cancelled) {
				return respond(new ResponseAcknowledge(), c, new DtoCancelStage());
			}
			if (!c.stage.getId().equals(request.getInReplyTo()) || c.stage.isFinal()) {
				throw new ApiError(409, "stale", "stage " + request.getInReplyTo() + " is not open");
			}
			if (c.stage instanceof DtoRequestInputStage) {
				c.pinEntered = pin.equals(request.getValue());
				if (!c.pinEntered) {
					return respond(new ResponseAcknowledge(), c, error("pin", "wrong PIN"));
				}
			}
			if (c.stage instanceof DtoHttpRedirectStage && !c.consented) {
				return respond(new ResponseAcknowledge(), c, error("consent", "consent not given"));
			}
			return respond(new ResponseAcknowledge(), c, advance(c));
		}
	}

	public void addUser(String user, String password) {
		users.put(user, password);
	}

	/**
	 * The next stage of c: processing, PIN, consent, result.
	 */
	private DtoReplyStage advance(Conversation c) {
		if (c.polls < processing) {
			c.polls++;
			DtoProcessingStage stage = new DtoProcessingStage();
			stage.setPollDelay(20);
			return stage;
		}
		if (pin != null && !c.pinEntered) {
			DtoRequestInputStage stage = new DtoRequestInputStage();
			stage.setType("pin");
			return stage;
		}
		if (consent && !c.consented) {
			return new DtoHttpRedirectStage(getUrl() + "/consent?conversation=" + c.handle, false);
		}
		try {
			List<TransportDocument> signatures = new ArrayList<>();
			for (TransportDocument document : c.request.getDocuments()) {
				signatures.add(sign(document));
			}
			ResultSigner result = new ResultSigner();
			result.setSignatures(signatures);
			return new DtoResultStage(result);
		} catch (Exception e) {
			return error("signature", "signature failed: " + e.getMessage());
		}
	}

	/**
	 * Run an API call: check the authentication, answer the response as JSON or the error.
	 */
	private void api(HttpExchange exchange, ApiCall call) throws IOException {
		try {
			String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			if (!isUser(authorization) && !(authorization.startsWith("Bearer ")
					&& accessTokens.contains(authorization.substring(7))) && !hasClientCertificate(exchange)) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gears\"");
				throw new ApiError(401, "unauthorized", "authentication failed");
			}
			send(exchange, 200, "application/json", mapper.writeValueAsBytes(call.call(exchange)));
		} catch (ApiError e) {
			ResponseError error = new ResponseError();
			error.setError(new DtoError());
			error.getError().setCode(e.code);
			error.getError().setMessage(e.getMessage());
			send(exchange, e.status, "application/json", mapper.writeValueAsBytes(error));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		if (!isUser(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"sign-in\"");
			send(exchange, 401, "text/plain", "sign in".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String redirectUri = query.get("redirect_uri");
		// Any redirect_uri is accepted here, and it only has to come back unchanged at the token
		// endpoint. An RFC 6749 server checks it against the client's registered redirect URIs.
		// For a wrong response_type with a valid redirect URI, that server redirects back with
		// error=unsupported_response_type rather than answering 400.
		if (redirectUri == null || !"code".equals(query.get("response_type"))
				|| clientId == null || !clientId.equals(query.get("client_id"))) {
			send(exchange, 400, "text/plain", "invalid request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, redirectUri);
		// RFC 6749 has the server keep any query a redirect URI already carries and add its
		// parameters to that query. Here "?code=" is appended as it is, so a redirect_uri that
		// already has a query gets a second "?".
		redirect(exchange, redirectUri + "?code=" + code + "&state="
				+ URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8));
	}

	private ConversationalResponse cancel(HttpExchange exchange) throws IOException {
		Conversation c = lookup(mapper.readValue(exchange.getRequestBody(), RequestCancel.class));
		synchronized (c) {
			c.cancelled = true;
			return respond(new ResponseCancel(), c, new DtoCancelStage());
		}
	}

	@Override
	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The page the HTTP redirect stage sends the user to: it records the consent and redirects to
	 * the conversation's "redirectUri".
	 */
	private void consent(HttpExchange exchange) throws IOException {
		Conversation c = conversations.get(String.valueOf(parameters(exchange.getRequestURI().getRawQuery())
				.get("conversation")));
		Object redirectUri = c == null ? null : c.request.getOptions().get("redirectUri");
		if (redirectUri == null) {
			send(exchange, 404, "text/plain", "no conversation".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (c) {
			c.consented = true;
		}
		redirect(exchange, redirectUri + "?conversation=" + c.handle);
	}

	private ConversationalResponse create(HttpExchange exchange) throws IOException {
		RequestSignerCreate request = mapper.readValue(exchange.getRequestBody(), RequestSignerCreate.class);
		lastRequest = request;
		Conversation c = new Conversation(request);
		conversations.put(c.handle, c);
		synchronized (c) {
			return respond(new ResponseSignerCreate(), c, advance(c));
		}
	}

	private DtoErrorStage error(String code, String message) {
		DtoErrorDetail detail = new DtoErrorDetail();
		detail.setCode(code);
		detail.setMessage(message);
		return new DtoErrorStage(detail);
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * The last signer create request received.
	 */
	public RequestSignerCreate getLastRequest() {
		return lastRequest;
	}

	/**
	 * The base URL, e.g. http://127.0.0.1:4711
	 */
	public String getUrl() {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The certificate of the HTTPS server.
	 */
	public X509Certificate getTlsCertificate() {
		return tlsCertificate;
	}

	/**
	 * True if the client signed in with a certificate (the TLS trust managers checked its issuer).
	 */
	private boolean hasClientCertificate(HttpExchange exchange) {
		try {
			return exchange instanceof HttpsExchange && ((HttpsExchange) exchange).getSSLSession().getPeerCertificates().length > 0;
		} catch (SSLPeerUnverifiedException e) {
			return false;
		}
	}

	/**
	 * TLS with a certificate for 127.0.0.1 of the server's key, asking for a client certificate of
	 * one of <code>clientIssuers</code> (as the BNotK stand-in does).
	 */
	private HttpsConfigurator tls(X509Certificate... clientIssuers) throws Exception {
		X500Name name = new X500Name("CN=127.0.0.1");
		tlsCertificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.TWO, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
				.addExtension(Extension.subjectAlternativeName, false,
						new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		return RemoteSignatureHosts.tls(keyPair.getPrivate(), new X509Certificate[] { tlsCertificate }, clientIssuers);
	}

	private boolean isUser(String authorization) {
		if (!authorization.startsWith("Basic ")) {
			return false;
		}
		String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.ISO_8859_1)
				.split(":", 2);
		return pair.length == 2 && pair[1].equals(users.get(pair[0]));
	}

	private Conversation lookup(ConversationalRequest request) throws ApiError {
		Conversation c = conversations.get(String.valueOf(request.getConversationHandle()));
		if (c == null) {
			throw new ApiError(404, "unknown", "no conversation " + request.getConversationHandle());
		}
		return c;
	}

	private void metadata(HttpExchange exchange) throws IOException {
		// The metadata has no grant_types_supported, so RFC 8414 readers assume authorization_code
		// and implicit, although token takes only authorization_code and refresh_token.
		send(exchange, 200, "application/json", mapper.writeValueAsBytes(Map.of("issuer", getUrl(),
				"authorization_endpoint", getUrl() + "/oauth2/authorize",
				"token_endpoint", getUrl() + "/oauth2/token", "response_types_supported", List.of("code"))));
	}

	private static Map<String, String> parameters(String encoded) {
		Map<String, String> result = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			result.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		return result;
	}

	private void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		send(exchange, 302, "text/plain", new byte[0]);
	}

	private ConversationalResponse respond(ConversationalResponse response, Conversation c, DtoReplyStage stage) {
		c.stage = stage;
		DtoConversationSnapshot snapshot = new DtoConversationSnapshot();
		snapshot.setConversationHandle(c.handle);
		snapshot.setReplyStage(c.stage);
		response.setSnapshot(snapshot);
		return response;
	}

	private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * The OAuth2 client that may use the sign-in.
	 */
	public void setOauth2Client(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/**
	 * Ask for this PIN before signing; null for none.
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Send the user to the consent page before signing.
	 */
	public void setConsent(boolean consent) {
		this.consent = consent;
	}

	/**
	 * The number of processing stages before the other stages.
	 */
	public void setProcessing(int processing) {
		this.processing = processing;
	}

	/**
	 * A detached CMS signature of the document (of the digest for a DigestInfo), named after it
	 * with ".p7s".
	 */
	private TransportDocument sign(TransportDocument document) throws Exception {
		byte[] content = LocatorTools.getBytes(document.getLocator());
		DigestInfo digestInfo = DIGESTINFO.equals(document.getContentType()) ? DigestInfo.getInstance(content)
				: new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
						MessageDigest.getInstance("SHA-256").digest(content));
		String digestName = new DefaultAlgorithmNameFinder().getAlgorithmName(digestInfo.getAlgorithmId());
		DigestCalculator digest = new DigestCalculator() {
			@Override
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return digestInfo.getAlgorithmId();
			}

			@Override
			public byte[] getDigest() {
				return digestInfo.getDigest();
			}

			@Override
			public OutputStream getOutputStream() {
				return OutputStream.nullOutputStream();
			}
		};
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(algorithm -> digest).build(
				new JcaContentSignerBuilder(digestName.replace("-", "") + "withRSA")
						.setProvider(new BouncyCastleProvider()).build(keyPair.getPrivate()),
				certificate));
		generator.addCertificate(new JcaX509CertificateHolder(certificate));
		TransportDocument signature = new TransportDocument();
		signature.setContent(new ByteArrayLocator(generator.generate(new CMSAbsentContent(), false).getEncoded(),
				document.getName() + ".p7s"));
		signature.setContentType("application/pkcs7-signature");
		signature.setProperty("signature.targetName", document.getName());
		signature.setProperty("validationData",
				Map.of("certificates", List.of(Base64.getEncoder().encodeToString(certificate.getEncoded()))));
		return signature;
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		// RFC 6749 client_secret_basic form-urlencodes the client id and secret before joining
		// them and Base64-encoding the result. This header is built from the raw values, so a
		// conforming client matches only when neither value contains characters that the encoding
		// changes.
		String client = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret)
				.getBytes(StandardCharsets.ISO_8859_1));
		String error = null;
		if (!client.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			error = "invalid_client";
		} else if ("authorization_code".equals(form.get("grant_type"))) {
			String redirectUri = codes.remove(String.valueOf(form.get("code")));
			error = redirectUri != null && redirectUri.equals(form.get("redirect_uri")) ? null : "invalid_grant";
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			error = refreshTokens.remove(String.valueOf(form.get("refresh_token"))) ? null : "invalid_grant";
		} else {
			error = "unsupported_grant_type";
		}
		if (error != null) {
			// RFC 6749 asks for a WWW-Authenticate header on a 401 invalid_client answer when the
			// client authenticated with the Authorization header; this server sends none.
			send(exchange, error.equals("invalid_client") ? 401 : 400, "application/json",
					mapper.writeValueAsBytes(Map.of("error", error)));
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		String refreshToken = UUID.randomUUID().toString();
		accessTokens.add(accessToken);
		refreshTokens.add(refreshToken);
		// expires_in is a fixed 300, but an access token stays in accessTokens until the server is
		// closed, and api accepts it the whole time. An OAuth 2.0 server stops accepting a token
		// once that lifetime has passed.
		send(exchange, 200, "application/json", mapper.writeValueAsBytes(Map.of("access_token", accessToken,
				"token_type", "Bearer", "expires_in", 300, "refresh_token", refreshToken)));
	}

	/**
	 * An API call answered with a response.
	 */
	private interface ApiCall {
		ConversationalResponse call(HttpExchange exchange) throws IOException;
	}

	/**
	 * An API call answered with an HTTP error and a ResponseError body.
	 */
	private static class ApiError extends IOException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

}
