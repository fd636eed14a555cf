/*
 * Drives the signing tools through SignLiveTools.perform, which takes a call name and string
 * arguments and returns arguments with a resultCode and, for verifications, a list of
 * per-signature arguments. setUp runs first: it points the profile at a fresh temporary directory,
 * sets qualification severity to INFO, selects the PKCS#11 provider as signature device and starts
 * a TimestampServer whose URL it stores in the preferences. The tests cover hashing, signing with
 * aSignFormat 0, 1 and 2, format conversion, batch signing, time-stamping, verification depths,
 * qualification severity and refusal of a document changed after hashing.
 */
package com.talvora.d3.dsign.signlive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cabaret.security.app.validation.ValidationEnvironment;
import com.talvora.d3.dsign.common.DSignEnvironment;

import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;

import de.obvara.security.device.pkcs11.device.PKCS11DeviceProvider;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.stage.product.signlivecc.SignLiveCC;
import de.obvara.stubs.tsa.TimestampServer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document-management system's calls of the SignLive tools, signing with the SoftHSM token
 * and time-stamping at the stand-in service. The token's certificate is not qualified: but where
 * a test says otherwise, the validation only informs of that.
 */
class SignLiveToolsTest {

	private static TimestampServer tsa;

	@BeforeAll
	static void setUp() throws Exception {
		// Set before any environment or preference below is first used.
		System.setProperty("de.obvara.profile", Files.createTempDirectory("signlive").toString());
		ValidationEnvironment.get().getPreferences().put("qualificationSeverity", QualificationSeverity.INFO.getId());
		SoftHsmToken.getDevice();
		SignLiveEnvironment.get().getPreferences().put("signatureDevice", PKCS11DeviceProvider.class.getName());
		tsa = new TimestampServer(0);
		PreferencesFactory.get().getRoot().node("de.obvara.stage.signlive.api").put("timestampServiceURL", tsa.getURL());
	}

	@AfterAll
	static void tearDown() {
		tsa.close();
	}

	private static IArgs perform(String call, Object... namesAndValues) {
		IArgs args = Args.create();
		// Reads the varargs as name, value pairs and converts each value with String.valueOf, so
		// paths, integers and booleans arrive as strings; perform("signFile", "aSignFormat", 1)
		// passes aSignFormat = "1". An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			args.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
		}
		return SignLiveTools.perform(call, args);
	}

	/**
	 * Reads SIGReachedLevel of the first listed signature only, so at least one signature must be
	 * listed.
	 */
	private static String reachedLevel(IArgs result) {
		return ArgTools.getString(ArgTools.toArgs(ArgTools.getArgs(result, "signatures", null).get(0)), "SIGReachedLevel", null);
	}

	@Test
	void documentManagementSystemSignsHashesStampsAndVerifies(@TempDir Path dir) throws Exception {
		// Verification depths stay in the shared environment between tests, so each test sets the
		// depths its assertions depend on.
		DSignEnvironment.get().setSignatureVerificationDepth("2");
		DSignEnvironment.get().setTimestampVerificationDepth("2");
		Path doc = Files.writeString(dir.resolve("a.txt"), "contract");
		Path detached = dir.resolve("a.p7s");
		Path attached = dir.resolve("a.p7m");
		assertEquals("20100", SignLiveTools.init(Args.create()).get("resultCode"));

		IArgs hash = perform("getHash", "aInFile", doc);
		assertEquals("20300", hash.get("resultCode"));
		// The returned hash is a Base64 DER DigestInfo; its inner digest must equal SHA-256 of the
		// raw file bytes.
		assertEquals(Base64.getEncoder().encodeToString(DigestInfo.getInstance(Base64.getDecoder().decode((String) hash.get("hash"))).getDigest()),
				Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(doc))));
		// The aHash from getHash ties this signature to that hash; the last test shows that a
		// mismatching document is refused.
		assertEquals("20600", perform("signFile", "aInFile", doc, "aOutSignFile", detached, "aSignFormat", 1, "aHash", hash.get("hash")).get("resultCode"));
		// Format 0 gives the attached a.p7m that verifyAttachSig reads below, and format 1 above
		// gives the detached a.p7s.
		assertEquals("20600", perform("signFile", "aInFile", doc, "aOutSignFile", attached, "aSignFormat", 0).get("resultCode"));

		// With aReport true, the call also writes an XML report at the signature path plus .xml,
		// which is checked for a valid ResultMajor.
		IArgs verified = perform("verifyDetachSig", "aInFile", doc, "aInSignFile", detached, "aReport", true);
		assertEquals("21000", verified.get("resultCode"));
		assertEquals("1", verified.get("SIGCount"));
		assertEquals("2", verified.get("SIGRequestedLevel"));
		IArgs signature = ArgTools.toArgs(ArgTools.getArgs(verified, "signatures", null).get(0));
		assertEquals("Test Signer", signature.get("CERTSubject"));
		// The detached verification reports SIGContent d, the attached one below reports e.
		assertEquals("d", signature.get("SIGContent"));
		assertEquals("4", signature.get("SIGReachedLevel"));
		assertTrue(Files.readString(dir.resolve("a.p7s.xml")).contains("<ResultMajor>valid</ResultMajor>"));
		IArgs verifiedAttached = perform("verifyAttachSig", "aInSignFile", attached);
		assertEquals("20900", verifiedAttached.get("resultCode"));
		assertEquals("e", ArgTools.toArgs(ArgTools.getArgs(verifiedAttached, "signatures", null).get(0)).get("SIGContent"));
		assertEquals("4", reachedLevel(verifiedAttached));

		// attachToDetach splits a.p7m into content b.txt and signature b.p7s; the content must
		// equal the original and the pair must verify. detachToAttach joins them back into c.p7m.
		assertEquals("20500", perform("attachToDetach", "aInSignFile", attached, "aOutFile", dir.resolve("b.txt"), "aOutSignFile",
				dir.resolve("b.p7s")).get("resultCode"));
		assertEquals("contract", Files.readString(dir.resolve("b.txt")));
		assertEquals("4", reachedLevel(perform("verifyDetachSig", "aInFile", dir.resolve("b.txt"), "aInSignFile", dir.resolve("b.p7s"))));
		assertEquals("20400", perform("detachToAttach", "aInFile", doc, "aInSignFile", detached, "aOutSignFile", dir.resolve("c.p7m"))
				.get("resultCode"));
		assertEquals("4", reachedLevel(perform("verifyAttachSig", "aInSignFile", dir.resolve("c.p7m"))));

		// The time-stamp comes from the TimestampServer started in setUp, whose certificate
		// subject Test TSA is reported as the signer.
		assertEquals("20800", perform("getTimestamp", "aInFile", doc, "aOutTstFile", dir.resolve("a.tst")).get("resultCode"));
		IArgs stamp = perform("verifyTimestamp", "aInFile", doc, "aInTstFile", dir.resolve("a.tst"));
		assertEquals("21100", stamp.get("resultCode"));
		assertEquals("Test TSA", ArgTools.toArgs(ArgTools.getArgs(stamp, "signatures", null).get(0)).get("CERTSubject"));
		assertEquals("4", reachedLevel(stamp));

		// The command file lists bare names of files beside it; each signature goes to
		// aOutDirectory as the name plus .p7s, so b.txt gives out/b.txt.p7s.
		Path list = Files.writeString(dir.resolve("list.txt"), "a.txt\nb.txt\n");
		assertEquals("20700", perform("signFiles", "aInCommandFile", list, "aOutDirectory", dir.resolve("out"), "aSignFormat", 1)
				.get("resultCode"));
		assertEquals("4", reachedLevel(perform("verifyDetachSig", "aInFile", dir.resolve("b.txt"), "aInSignFile",
				dir.resolve("out/b.txt.p7s"))));

		// After the content changes, verification still returns its usual result code; the failure
		// shows only as reached level -1, for the signature and the time-stamp alike.
		Files.writeString(doc, "contract, changed");
		IArgs tampered = perform("verifyDetachSig", "aInFile", doc, "aInSignFile", detached);
		assertEquals("21000", tampered.get("resultCode"));
		assertEquals("-1", reachedLevel(tampered));
		assertEquals("-1", reachedLevel(perform("verifyTimestamp", "aInFile", doc, "aInTstFile", dir.resolve("a.tst"))));

		assertEquals("20601", perform("signFile", "aOutSignFile", detached).get("resultCode"));
		assertEquals("20200", SignLiveTools.release().get("resultCode"));
	}

	@Test
	void verificationReachesTheDepthAskedAndTimestampsReportTheirOwnDepth(@TempDir Path dir) throws Exception {
		Path doc = Files.writeString(dir.resolve("a.txt"), "contract");
		Path tst = dir.resolve("a.tst");
		perform("getTimestamp", "aInFile", doc, "aOutTstFile", tst);
		DSignEnvironment.get().setSignatureVerificationDepth("0");

		DSignEnvironment.get().setTimestampVerificationDepth("0");
		// At time-stamp depth 0 the reached level is 2 while the requested level stays 0, so the
		// level a time-stamp reports is not capped at the request.
		IArgs integrityOnly = perform("verifyTimestamp", "aInFile", doc, "aInTstFile", tst);
		assertEquals("2", reachedLevel(integrityOnly));
		assertEquals("0", integrityOnly.get("SIGRequestedLevel"));

		DSignEnvironment.get().setTimestampVerificationDepth("2");
		IArgs withCertificates = perform("verifyTimestamp", "aInFile", doc, "aInTstFile", tst, "aReport", true);
		assertEquals("4", reachedLevel(withCertificates));
		assertEquals("2", withCertificates.get("SIGRequestedLevel"));
		assertTrue(Files.readString(dir.resolve("a.tst.xml")).contains("<ResultMajor>valid</ResultMajor>"));
	}

	/**
	 * The program's default (SignLiveCC) makes the unqualified signature invalid, the preference
	 * WARNING leaves it valid with a warning.
	 */
	@Test
	void unqualifiedSignatureIsReportedAtTheQualificationSeverity(@TempDir Path dir) throws Exception {
		DSignEnvironment.get().setSignatureVerificationDepth("2");
		Path doc = Files.writeString(dir.resolve("a.txt"), "contract");
		Path detached = dir.resolve("a.p7s");
		assertEquals("20600", perform("signFile", "aInFile", doc, "aOutSignFile", detached, "aSignFormat", 1).get("resultCode"));
		IPreferences validation = ValidationEnvironment.get().getPreferences();
		try {
			// Removing the preference lets SignLiveCC's install supply the program default;
			// finally restores INFO for the other tests.
			validation.remove("qualificationSeverity");
			new SignLiveCC().install();
			IArgs invalid = perform("verifyDetachSig", "aInFile", doc, "aInSignFile", detached, "aReport", true);
			assertEquals("-1", reachedLevel(invalid));
			assertEquals("AdvSig", ArgTools.toArgs(ArgTools.getArgs(invalid, "signatures", null).get(0)).get("SIGType"));
			assertTrue(Files.readString(dir.resolve("a.p7s.xml"))
					.contains("<ResultMajor>invalid</ResultMajor><ResultMessage>error: The signer certificate is not qualified"));

			// With WARNING, the same signature reaches level 4 and its report carries a warning
			// instead of an error.
			validation.put("qualificationSeverity", QualificationSeverity.WARNING.getId());
			assertEquals("4", reachedLevel(perform("verifyDetachSig", "aInFile", doc, "aInSignFile", detached, "aReport", true)));
			assertTrue(Files.readString(dir.resolve("a.p7s.xml"))
					.contains("<ResultMajor>valid</ResultMajor><ResultMessage>warning: The signer certificate is not qualified"));
		} finally {
			validation.put("qualificationSeverity", QualificationSeverity.INFO.getId());
		}
	}

	@Test
	void pdfIsSignedInAnIncrementalUpdateAndVerifiedAsAttached(@TempDir Path dir) throws Exception {
		DSignEnvironment.get().setSignatureVerificationDepth("2");
		Path doc = dir.resolve("a.pdf");
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			// Saved without compression so that the text replaced further down is present
			// literally in the file.
			pdf.save(doc.toFile(), CompressParameters.NO_COMPRESSION);
		}
		Path signed = dir.resolve("a.signed.pdf");
		assertEquals("20600", perform("signFile", "aInFile", doc, "aOutSignFile", signed, "aSignFormat", 2).get("resultCode"));
		byte[] original = Files.readAllBytes(doc);
		// The signed file starts with every byte of the original, so the signature was appended as
		// an incremental update.
		assertArrayEquals(original, Arrays.copyOf(Files.readAllBytes(signed), original.length));
		IArgs verified = perform("verifyAttachSig", "aInSignFile", signed);
		assertEquals("20900", verified.get("resultCode"));
		assertEquals("1", verified.get("SIGCount"));
		assertEquals("Test Signer", ArgTools.toArgs(ArgTools.getArgs(verified, "signatures", null).get(0)).get("CERTSubject"));
		assertEquals("4", reachedLevel(verified));

		Files.writeString(dir.resolve("list.txt"), "a.pdf\n");
		assertEquals("20700", perform("signFiles", "aInCommandFile", dir.resolve("list.txt"), "aOutDirectory", dir.resolve("out"),
				"aSignFormat", 2).get("resultCode"));
		assertEquals("4", reachedLevel(perform("verifyAttachSig", "aInSignFile", dir.resolve("out/a.pdf"))));

		// ISO-8859-1 maps each byte to one char and back, so only the replaced characters change;
		// that change alone makes verification reach -1.
		Files.writeString(signed, Files.readString(signed, StandardCharsets.ISO_8859_1).replaceFirst("612\\.0", "613.0"),
				StandardCharsets.ISO_8859_1);
		assertEquals("-1", reachedLevel(perform("verifyAttachSig", "aInSignFile", signed)));
		// A text file in format 2 is refused with 20601, and no output file is written.
		assertEquals("20601", perform("signFile", "aInFile", Files.writeString(dir.resolve("a.txt"), "contract"), "aOutSignFile",
				dir.resolve("b.pdf"), "aSignFormat", 2).get("resultCode"));
		assertFalse(Files.exists(dir.resolve("b.pdf")));
	}

	@Test
	void documentThatDoesNotMatchTheHostsHashIsNotSigned(@TempDir Path dir) throws Exception {
		// The hash is taken before the change and passed to signFile after it; the mismatch is
		// refused and a.p7s is never created.
		Path doc = Files.writeString(dir.resolve("a.txt"), "contract");
		String hash = (String) perform("getHash", "aInFile", doc).get("hash");
		Files.writeString(doc, "contract, changed");
		assertEquals("20601", perform("signFile", "aInFile", doc, "aOutSignFile", dir.resolve("a.p7s"), "aSignFormat", 1,
				"aHash", hash).get("resultCode"));
		assertFalse(Files.exists(dir.resolve("a.p7s")));
	}

}
