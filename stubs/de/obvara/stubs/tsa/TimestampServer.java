/*
 * Stand-in for an RFC 3161 time-stamp service: answers time-stamp queries
 * (application/timestamp-query, POSTed to any path) over HTTP on 127.0.0.1 with tokens of
 * BouncyCastle's TSP generator, signed by a key and self signed TSA certificate made at start
 * (SHA256withRSA, critical extended key usage timeStamping). Its URL is what the signing API's
 * setting "timestampServiceURL" names.
 *
 * Run: java -cp <classes>:<bcprov>:<bcpkix>:<bcutil> de.obvara.stubs.tsa.TimestampServer [port]
 */
package de.obvara.stubs.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * The time-stamp service on 127.0.0.1.
 */
public class TimestampServer implements AutoCloseable {

	public static void main(String[] args) throws Exception {
		TimestampServer server = new TimestampServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getURL());
	}

	private final TimeStampResponseGenerator generator;

	private long serial;

	private final HttpServer server;

	/**
	 * Start the service on <code>port</code> (0 for any free port).
	 */
	public TimestampServer(int port) throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair keyPair = keys.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA,O=Test");
		Date now = new Date();
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.ONE, new Date(now.getTime() - 60_000L), new Date(now.getTime() + 86_400_000L), name,
				keyPair.getPublic()).addExtension(Extension.extendedKeyUsage, true,
						new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.getPrivate(), certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
		tokens.addCertificates(new JcaCertStore(List.of(certificate)));
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] response;
		try {
			TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
			synchronized (this) {
				response = generator.generate(request, BigInteger.valueOf(++serial), new Date()).getEncoded();
			}
		} catch (Exception e) {
			// RFC 3161 has a time-stamp service report a query it cannot parse or grant inside a
			// TimeStampResp whose status is a rejection (for example with failInfo badDataFormat).
			// This server answers only with HTTP 400 and no body.
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
		exchange.sendResponseHeaders(200, response.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(response);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

}
