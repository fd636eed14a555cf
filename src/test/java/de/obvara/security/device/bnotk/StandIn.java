package de.obvara.security.device.bnotk;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.bnotk.common.BNotKEnvironment;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.security.device.bnotk.device.BNotKDeviceProvider;
import de.obvara.security.device.bnotk.processor.BNotKDigestSignerFactory;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.StandInReader;
import de.obvara.stubs.bnotk.RemoteSignatureHosts;
import de.obvara.stubs.card.CardContent;
import de.obvara.stubs.card.IsoCard;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * The stand-in hosts with the BNotK beans of the start (beans.xml) and a trust store holding the
 * hosts' CA, and the stand-in card in the virtual reader (aborting the test without one). The IDP
 * trusts the card's authentication certificate; its holder has two signing keys: "one" (PKCS#1)
 * and "two" (RSASSA-PSS). The default device logs in with the smartcard device, as the program
 * does, with the card's PIN remembered.
 */
public final class StandIn {

	public static final byte[] DATA = "to be signed".getBytes();

	public static RemoteSignatureHosts hosts;

	private static CardContent card;

	private static StandInReader reader;

	public static X509Certificate one;

	public static X509Certificate two;

	/**
	 * Start the hosts (once) and insert the card.
	 */
	public static synchronized void start() throws Exception {
		if (card == null) {
			card = new CardContent();
		}
		if (reader == null) {
			reader = new StandInReader(new IsoCard(card));
		}
		if (hosts != null) {
			return;
		}
		X509Certificate login = card.getRsaCertificate();
		hosts = new RemoteSignatureHosts(login);
		one = hosts.addKey(login.getSubjectX500Principal(), "CN=Notary One", null);
		two = hosts.addKey(login.getSubjectX500Principal(), "CN=Notary Two", "RSASSA-PSS");
		SecurityEnvironment.get().setSecret("smartcard/" + CertificateTools.getUniqueIdentifier(
				CertificateTools.wrapJDKCert(login)), Secret.hide("123456".toCharArray()), false);
		trust(hosts.getCaCertificate());
		BeanContainer.get().createBean(BNotKEnvironment.class.getName(), BNotKEnvironment.class.getName(), null);
		BeanContainer.get().createBean(BNotKDeviceProvider.class.getName(), BNotKDeviceProvider.class.getName(), null);
		BeanContainer.get().createBean(BNotKDigestSignerFactory.ID, BNotKDigestSignerFactory.class.getName(), null);
	}

	/**
	 * Make <code>certificate</code> the one the JDK's default trust managers trust.
	 */
	public static void trust(X509Certificate certificate) throws Exception {
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("ca", certificate);
		Path file = Files.createTempFile("trust", ".p12");
		try (OutputStream out = Files.newOutputStream(file)) {
			trustStore.store(out, "secret".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", file.toString());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
	}

	/**
	 * Remove the card.
	 */
	public static synchronized void stop() throws Exception {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	/**
	 * The hosts' URLs in the environment, as the preferences page stores them, and the default device
	 * made anew from them.
	 */
	public static void configure(String idpUrl, String keyManagerUrl, String ssaUrl) throws Exception {
		BNotKEnvironment environment = BNotKEnvironment.get();
		environment.setIdpUrl(idpUrl);
		environment.setKeyManagerUrl(keyManagerUrl);
		environment.setSsaUrl(ssaUrl);
		environment.preferencesStore();
		DeviceTools.lookupDeviceProvider(BNotKDeviceProvider.class).init();
	}

	public static byte[] digestInfo(String algorithm) throws Exception {
		return new DigestInfo(new DefaultDigestAlgorithmIdentifierFinder().find(algorithm),
				MessageDigest.getInstance(algorithm).digest(DATA)).getEncoded();
	}

	public static BNotKDevice getDevice() throws Exception {
		return (BNotKDevice) DeviceTools.getDefaultDevice(BNotKDeviceProvider.class);
	}

	/**
	 * Whether <code>signature</code> over DATA verifies with <code>certificate</code>: PKCS#1 v1.5, or
	 * RSASSA-PSS with the parameters given.
	 */
	public static boolean verifies(byte[] signature, X509Certificate certificate, String hash, AlgorithmParameterSpec pss)
			throws Exception {
		Signature verifier = Signature.getInstance(pss == null ? hash.replace("-", "") + "withRSA" : "RSASSA-PSS");
		if (pss != null) {
			verifier.setParameter(pss);
		}
		verifier.initVerify(certificate);
		verifier.update(DATA);
		return verifier.verify(signature);
	}

	private StandIn() {
	}

}
