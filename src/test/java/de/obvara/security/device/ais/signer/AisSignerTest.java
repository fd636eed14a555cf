/*
 * Starts an AisService, points the AIS environment's preferences at it, and then creates signers
 * through the default AisDevice with arguments built per case. The cases cover a static key
 * through the document signer session, and an on-demand key whose step-up a second thread confirms
 * while sign runs. They also cover the revocation data embedded on request, and the failures for
 * an unknown key and for a step-up nobody confirms. The first test verifies its signatures over
 * the data and checks their certificates against the service's CA certificate.
 */
package de.obvara.security.device.ais.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.security.document.signing.CMSDocumentSignerSession;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.ais.device.AisDeviceProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.stubs.ais.AisService;
import de.obvara.tools.digest.Digest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.IPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remote signing through the device's signer factory against the stand-in service.
 */
class AisSignerTest {

	/**
	 * Signed content; digestInfo hashes it, and the detached signatures are verified over it.
	 */
	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	private static final String MSISDN = "+41790000001";

	/**
	 * Shared by all tests: created once in setUp and used by every createSigner call.
	 */
	private static AisDevice device;

	private static AisService service;

	@BeforeAll
	static void setUp(@TempDir Path profile) throws Exception {
		// Set before AisEnvironment.get() is first called in this class.
		System.setProperty("de.obvara.profile", profile.toString());
		service = new AisService("customer", "static-key");
		IPreferences preferences = AisEnvironment.get().getPreferences();
		// The value returned by start becomes the service address preference.
		preferences.put(AisEnvironment.PREF_SERVICEADDRESS, service.start(0));
		preferences.put(AisEnvironment.PREF_CUSTOMERNAME, "customer");
		preferences.put(AisEnvironment.PREF_POLLINTERVAL, 100);
		AisDeviceProvider provider = new AisDeviceProvider();
		provider.init();
		// The device is made once, after the preferences above are in place; later tests change
		// only the poll timeout.
		device = DeviceTools.getDefaultDevice(provider);
	}

	@AfterAll
	static void tearDown() throws Exception {
		service.stop();
	}

	private static ISigner createSigner(IArgs args) throws Exception {
		return device.createApplication(ISigner.class.getName(), args);
	}

	private static byte[] digestInfo() throws Exception {
		// DER DigestInfo of the SHA-256 hash of DATA, the form passed to ISigner.sign in every
		// test.
		return new Digest("SHA-256", MessageDigest.getInstance("SHA-256").digest(DATA)).getEncoded();
	}

	/**
	 * Builds a new argument set on each call, so a test that removes or overrides one argument
	 * does not affect another.
	 */
	private static IArgs onDemandArgs() {
		IArgs args = Args.create();
		args.put("mode", "onDemand");
		args.put("keyEntity", "on-demand");
		args.put("distinguishedName", "CN=Erika Muster,C=CH");
		args.put("stepUpMSISDN", MSISDN);
		args.put("stepUpLanguage", "en");
		args.put("stepUpMessage", "Sign the document?");
		return args;
	}

	/**
	 * The signer of the CMS, verified over the content and checked to be issued by the service's CA.
	 */
	private static X509CertificateHolder verifiedSigner(CMSProcessable content, byte[] cms) throws Exception {
		// The content is passed separately because the signature does not carry it.
		CMSSignedData signedData = new CMSSignedData(content, cms);
		// Only the first signer info and the first certificate matching its identifier are
		// checked.
		SignerInformation info = signedData.getSignerInfos().iterator().next();
		X509CertificateHolder certificate = (X509CertificateHolder) signedData.getCertificates()
				.getMatches(info.getSID()).iterator().next();
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		// After the signature over the content, checks that the service's CA signed the
		// certificate; the certificate is returned for its subject.
		assertTrue(certificate.isSignatureValid(new JcaContentVerifierProviderBuilder().build(service.getCaCertificate())));
		return certificate;
	}

	@Test
	void staticDocumentSignatureAndOnDemandSignatureAfterStepUp(@TempDir Path dir) throws Exception {
		// static: the program's document signer session with a signer of default arguments
		File file = dir.resolve("document.txt").toFile();
		Files.write(file.toPath(), DATA);
		IArgs args = Args.create();
		args.put("keyEntity", "static-key");
		// The session wraps the signer and is stopped in finally whether or not signing succeeds.
		CMSDocumentSignerSession session = new CMSDocumentSignerSession(createSigner(args));
		ISignatureContainer container;
		try {
			container = session.sign(DocumentTools.createFromLocator("com.cabaret.document.unknown.UnknownDocumentType",
					new FileLocator(file), Args.create()));
		} finally {
			session.stop();
		}
		// The container's locator names the written signature file, which is verified against the
		// original document bytes.
		X509CertificateHolder certificate = verifiedSigner(new CMSProcessableFile(file),
				Files.readAllBytes(new File(container.getLocator().getFullName()).toPath()));
		assertEquals("CN=AIS Stand-in Static Signer", certificate.getSubject().toString());

		// on demand: a step-up message left out is refused as the factory says
		IArgs incomplete = onDemandArgs();
		incomplete.undefine("stepUpMessage");
		// Without stepUpMessage the factory already refuses at creation, with
		// IllegalStateException.
		IllegalStateException refused = assertThrows(IllegalStateException.class, () -> createSigner(incomplete));
		assertEquals("The signer argument \"stepUpMessage\" is missing or does not fit the other arguments.",
				refused.getMessage());

		// on demand with step-up: the phone's owner confirms while the signer polls
		IArgs onDemand = onDemandArgs();
		onDemand.put("addTimestamp", true);
		ISigner signer = createSigner(onDemand);
		// Tries to confirm the step-up up to 100 times, 100 ms apart (about 10 seconds), stopping
		// at the first success while sign runs on the test thread.
		Thread phone = new Thread(() -> {
			for (int i = 0; i < 100 && !service.confirm(MSISDN); i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		phone.start();
		byte[] cms;
		try {
			cms = signer.sign(digestInfo());
		} finally {
			signer.dispose();
			// Joined after dispose so the thread cannot outlive the test.
			phone.join();
		}
		certificate = verifiedSigner(new CMSProcessableByteArray(DATA), cms);
		assertEquals("CN=Erika Muster,C=CH", certificate.getSubject().toString());
		// addTimestamp puts a signature time-stamp token into the first signer's unsigned
		// attributes.
		assertNotNull(new CMSSignedData(cms).getSignerInfos().iterator().next().getUnsignedAttributes()
				.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
	}

	@Test
	void revocationInformationTakesPrecedenceOverTheOcspResponse() throws Exception {
		IArgs args = Args.create();
		args.put("keyEntity", "static-key");
		// With only addOcspResponse there is one OCSP response as other revocation info, no CRL
		// and no unsigned attributes.
		args.put("addOcspResponse", true);
		ISigner ocspOnly = createSigner(args);
		CMSSignedData signedData = new CMSSignedData(ocspOnly.sign(digestInfo()));
		ocspOnly.dispose();
		assertEquals(1, signedData.getOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response).getMatches(null).size());
		assertTrue(signedData.getCRLs().getMatches(null).isEmpty());
		assertNull(signedData.getSignerInfos().iterator().next().getUnsignedAttributes());

		// args is reused, so the second signer has both options, and exactly one CRL is embedded.
		args.put("addRevocationInformation", true);
		ISigner both = createSigner(args);
		signedData = new CMSSignedData(both.sign(digestInfo()));
		both.dispose();
		assertEquals(1, signedData.getCRLs().getMatches(null).size());
	}

	@Test
	void refusedRequestAndUnconfirmedStepUpFailTheSignature() throws Exception {
		IArgs args = Args.create();
		args.put("keyEntity", "other-key");
		// A key entity the service does not know passes creation and fails at sign; the message
		// ends with the key's name.
		ISigner unknownKey = createSigner(args);
		SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
				() -> unknownKey.sign(digestInfo()));
		assertTrue(refused.getMessage().endsWith("no static key other-key"), refused.getMessage());
		unknownKey.dispose();

		IPreferences preferences = AisEnvironment.get().getPreferences();
		// A poll timeout of 1 and a number nobody confirms make sign fail with a message ending in
		// "in time"; finally removes the timeout so later tests keep the default.
		preferences.put(AisEnvironment.PREF_POLLTIMEOUT, 1);
		IArgs onDemand = onDemandArgs();
		onDemand.put("stepUpMSISDN", "+41790000002");
		ISigner unconfirmed = createSigner(onDemand);
		try {
			SecurityApplicationException late = assertThrows(SecurityApplicationException.class,
					() -> unconfirmed.sign(digestInfo()));
			assertTrue(late.getMessage().endsWith("in time"), late.getMessage());
		} finally {
			unconfirmed.dispose();
			preferences.remove(AisEnvironment.PREF_POLLTIMEOUT);
		}
	}

}
