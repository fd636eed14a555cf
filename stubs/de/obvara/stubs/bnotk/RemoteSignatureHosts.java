/*
 * Stand-in for the three hosts of the BNotK remote signature: the identity provider, the
 * KeyManager and the signing service (SSA), in one HTTPS server on 127.0.0.1 under /idp, /km and
 * /ssa (the idpUrl, keyManagerUrl and ssaUrl settings of the BNotK device). Its TLS certificate
 * and the certificates of the signing keys come from a test CA made at start.
 *
 *   GET  /idp/auth/tls                  token for the TLS client certificate (one of a trusted issuer)
 *   POST /idp/id-token/refresh          token bytes -> new token of the same owner, the old one ends
 *   POST /idp/id-token/sad              JSON {idToken, sadPublicKey} -> single-use token bound to the key
 *   GET  /km/api/resources/certificates?application=RemoteSignature   (Bearer token) the owner's keys
 *   POST /ssa/api/signing               DER SignatureActivationData -> JSON list of signatures
 * The SSA checks the bound token, the SAD signature (SHA256withECDSA) and that the key is the
 * owner's, then signs each digest: PKCS#1 v1.5 (DigestInfo) or RSASSA-PSS (salt of hash length).
 * TLS: the JDK's default protocols (TLS 1.3 first).
 */
package de.obvara.stubs.bnotk;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The stand-in hosts.
 */
public class RemoteSignatureHosts implements AutoCloseable {

	/**
	 * A refused request with its HTTP status.
	 */
	private static class Refused extends Exception {

		private static final long serialVersionUID = 1L;

		private final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * A signing key of an owner.
	 */
	private record SigningKey(X500Principal owner, KeyPair key, X509Certificate certificate, String algorithm) {
	}

	/**
	 * An issued token: its owner, end, and the SAD public key it is bound to (null if none).
	 */
	private record Token(X500Principal owner, Instant end, PublicKey sadKey) {
	}

	private static final String JSON = "application/json";

	private static final String TOKEN = "application/octet-stream";

	private static final long TOKEN_SECONDS = 600;

	private final KeyPair caKey;

	private final X509Certificate caCertificate;

	private final Map<String, SigningKey> keys = Collections.synchronizedMap(new LinkedHashMap<>());

	private final ObjectMapper mapper = new ObjectMapper();

	private final SecureRandom random = new SecureRandom();

	private long serial = System.currentTimeMillis();

	private final HttpsServer server;

	private final Map<String, Token> tokens = new ConcurrentHashMap<>();

	/**
	 * Start the hosts on a free port; the IDP accepts client certificates issued by (or equal to)
	 * one of <code>clientIssuers</code>.
	 */
	public RemoteSignatureHosts(X509Certificate... clientIssuers) throws Exception {
		caKey = newKey();
		X500Name caName = new X500Name("CN=Remote Signature Stand-in CA");
		caCertificate = certificate(caName, caKey.getPublic(), true, null);
		KeyPair tlsKey = newKey();
		X509Certificate tlsCertificate = certificate(new X500Name("CN=127.0.0.1"), tlsKey.getPublic(), false,
				new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// the IDP authenticates the client certificate at /auth/tls only
		server.setHttpsConfigurator(tls(tlsKey.getPrivate(), new X509Certificate[] { tlsCertificate, caCertificate },
				clientIssuers));
		server.createContext("/idp/auth/tls", exchange -> handle(exchange, TOKEN, this::authenticate));
		server.createContext("/idp/id-token/refresh", exchange -> handle(exchange, TOKEN, this::refresh));
		server.createContext("/idp/id-token/sad", exchange -> handle(exchange, TOKEN, this::augment));
		server.createContext("/km/api/resources/certificates", exchange -> handle(exchange, JSON, this::listKeys));
		server.createContext("/ssa/api/signing", exchange -> handle(exchange, JSON, this::sign));
		server.start();
	}

	/**
	 * HTTPS (the JDK's default protocols) with the key and its certificate chain, asking for a
	 * client certificate issued by (or equal to) one of <code>clientIssuers</code>.
	 */
	public static HttpsConfigurator tls(PrivateKey key, X509Certificate[] chain, X509Certificate... clientIssuers)
			throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("tls", key, new char[0], chain);
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		for (X509Certificate issuer : clientIssuers) {
			trustStore.setCertificateEntry("client" + trustStore.size(), issuer);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, new char[0]);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return new HttpsConfigurator(context) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = context.getDefaultSSLParameters();
				parameters.setWantClientAuth(true);
				params.setSSLParameters(parameters);
			}
		};
	}

	/**
	 * Give <code>owner</code> a new signing key with a certificate for <code>subject</code>; its
	 * signature algorithm is "RSASSA-PSS" or null (PKCS#1 v1.5).
	 */
	public synchronized X509Certificate addKey(X500Principal owner, String subject, String algorithm)
			throws Exception {
		KeyPair key = newKey();
		X509Certificate certificate = certificate(new X500Name(subject), key.getPublic(), false, null);
		keys.put("key-" + keys.size(), new SigningKey(owner, key, certificate, algorithm));
		return certificate;
	}

	private byte[] augment(HttpExchange exchange) throws Exception {
		JsonNode request = mapper.readTree(exchange.getRequestBody());
		Token token = token(request.path("idToken").binaryValue(), false);
		PublicKey sadKey = KeyFactory.getInstance("EC")
				.generatePublic(new X509EncodedKeySpec(request.path("sadPublicKey").binaryValue()));
		return issue(new Token(token.owner(), token.end(), sadKey));
	}

	private byte[] authenticate(HttpExchange exchange) throws Exception {
		try {
			X509Certificate client = (X509Certificate) ((HttpsExchange) exchange).getSSLSession()
					.getPeerCertificates()[0];
			return issue(new Token(client.getSubjectX500Principal(), Instant.now().plusSeconds(TOKEN_SECONDS), null));
		} catch (SSLPeerUnverifiedException e) {
			throw new Refused(401, "no client certificate");
		}
	}

	private synchronized X509Certificate certificate(X500Name subject, PublicKey publicKey, boolean ca,
			GeneralName address) throws Exception {
		Date now = new Date();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				ca ? subject : X500Name.getInstance(caCertificate.getSubjectX500Principal().getEncoded()),
				BigInteger.valueOf(++serial), new Date(now.getTime() - 3600_000L),
				new Date(now.getTime() + 86_400_000L), subject, publicKey);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (address != null) {
			builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(address));
		}
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/**
	 * The CA of the hosts' TLS certificate and of the signing key certificates.
	 */
	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public String getIdpUrl() {
		return getUrl() + "/idp";
	}

	public String getKeyManagerUrl() {
		return getUrl() + "/km";
	}

	public String getSsaUrl() {
		return getUrl() + "/ssa";
	}

	private String getUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange, String contentType, Service service) throws IOException {
		int status = 200;
		byte[] body;
		try {
			body = service.call(exchange);
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage().getBytes();
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes();
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? contentType : "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private byte[] issue(Token token) {
		byte[] value = new byte[32];
		random.nextBytes(value);
		tokens.put(Base64.getEncoder().encodeToString(value), token);
		return value;
	}

	private byte[] listKeys(HttpExchange exchange) throws Exception {
		if (!"application=RemoteSignature".equals(exchange.getRequestURI().getQuery())) {
			throw new Refused(404, "no such application");
		}
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (!authorization.startsWith("Bearer ")) {
			throw new Refused(401, "no token");
		}
		Token token = token(Base64.getDecoder().decode(authorization.substring(7)), false);
		List<Map<String, Object>> result = new ArrayList<>();
		keys.forEach((id, key) -> {
			if (key.owner().equals(token.owner())) {
				try {
					result.add(Map.of("id", "cert-" + id, "value", key.certificate().getEncoded(), "links",
							List.of(Map.of("id", id, "type", "hsm-wrapped-key")), "attributes",
							key.algorithm() == null ? Map.of() : Map.of("signature-algorithm", key.algorithm())));
				} catch (GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return mapper.writeValueAsBytes(result);
	}

	private static KeyPair newKey() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private byte[] refresh(HttpExchange exchange) throws Exception {
		byte[] value = exchange.getRequestBody().readAllBytes();
		Token token = token(value, false);
		tokens.remove(Base64.getEncoder().encodeToString(value));
		return issue(new Token(token.owner(), Instant.now().plusSeconds(TOKEN_SECONDS), null));
	}

	private byte[] sign(HttpExchange exchange) throws Exception {
		ASN1Sequence sad = ASN1Sequence.getInstance(exchange.getRequestBody().readAllBytes());
		ASN1Sequence tbs = ASN1Sequence.getInstance(sad.getObjectAt(0));
		byte[] value = ASN1OctetString.getInstance(tbs.getObjectAt(0)).getOctets();
		Token token = token(value, true);
		// a bound token activates one signing only
		tokens.remove(Base64.getEncoder().encodeToString(value));
		Signature sadSignature = Signature.getInstance("SHA256withECDSA");
		sadSignature.initVerify(token.sadKey());
		sadSignature.update(tbs.getEncoded(ASN1Encoding.DER));
		if (!sadSignature.verify(DERBitString.getInstance(sad.getObjectAt(1)).getOctets())) {
			throw new Refused(403, "wrong SAD signature");
		}
		SigningKey key = keys.get(ASN1UTF8String.getInstance(tbs.getObjectAt(1)).getString());
		if (key == null || !key.owner().equals(token.owner())) {
			throw new Refused(403, "no such key of the owner");
		}
		AlgorithmIdentifier digestAlgorithm = AlgorithmIdentifier.getInstance(tbs.getObjectAt(2));
		String hash = new DefaultAlgorithmNameFinder().getAlgorithmName(digestAlgorithm).replace("-", "");
		List<byte[]> result = new ArrayList<>();
		for (Object digest : ASN1Sequence.getInstance(tbs.getObjectAt(3))) {
			byte[] digestValue = ASN1OctetString.getInstance(digest).getOctets();
			Signature signature;
			byte[] input;
			if ("RSASSA-PSS".equals(key.algorithm())) {
				signature = Signature.getInstance("NONEwithRSASSA-PSS", new BouncyCastleProvider());
				String jcaHash = hash.replace("SHA", "SHA-");
				signature.setParameter(new PSSParameterSpec(jcaHash, "MGF1", new MGF1ParameterSpec(jcaHash),
						digestValue.length, 1));
				input = digestValue;
			} else {
				signature = Signature.getInstance("NONEwithRSA");
				input = new DigestInfo(digestAlgorithm, digestValue).getEncoded(ASN1Encoding.DER);
			}
			signature.initSign(key.key().getPrivate());
			signature.update(input);
			result.add(signature.sign());
		}
		return mapper.writeValueAsBytes(result);
	}

	/**
	 * The valid token <code>value</code>, bound to a SAD key or not.
	 */
	private Token token(byte[] value, boolean bound) throws Refused {
		Token token = value == null ? null : tokens.get(Base64.getEncoder().encodeToString(value));
		if (token == null || token.end().isBefore(Instant.now()) || (token.sadKey() != null) != bound) {
			throw new Refused(401, "invalid token");
		}
		return token;
	}

	/**
	 * A request handler answering the response body.
	 */
	private interface Service {

		byte[] call(HttpExchange exchange) throws Exception;
	}

}
