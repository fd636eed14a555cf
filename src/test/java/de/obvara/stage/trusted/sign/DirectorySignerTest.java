/*
 * Seals a small directory tree with the SoftHSM token's key through DirectorySigner, then checks
 * the result with SecureDirectoryTools. The seal validates against the token certificate. After
 * one file changes, the seal is invalid and yields one modification message naming that file. The
 * directory id computed with a signer equals the digest read back for the certificate. The
 * processor is started, run and stopped in that order, with stop in finally.
 */
package de.obvara.stage.trusted.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.directorysigner.SecureDirectoryTools;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A directory sealed with the key of the PKCS#11 test token through the directory signer
 * processor.
 */
class DirectorySignerTest {

	/**
	 * A signer of the token.
	 */
	static ISigner createSigner() throws Exception {
		// Each call creates a new signer application on the token device with empty arguments; the
		// test disposes the second one itself.
		ISigner signer = SoftHsmToken.getDevice().createApplication(ISigner.class.getName(), Args.create());
		return signer;
	}

	@Test
	void directorySealedByTheProcessorValidatesUntilAFileChanges(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("sub/b.txt"), "b");
		IArgs args = Args.create();
		args.put(DirectorySigner.ARG_LOCATOR, dir.toString());
		args.put(DirectorySigner.ARG_COMPONENTNAME, "content");
		args.put(DirectorySigner.ARG_DIGESTSIGNER, createSigner());
		// The factory builds the processor from the args: the directory path, the component name
		// 'content' and the signer.
		DirectorySigner processor = new DirectorySignerFactory().createInstance(args);
		processor.start();
		try {
			assertTrue(processor.run());
		} finally {
			processor.stop();
		}
		// The component name reappears in the signature file name under COMPONENT-INF.
		assertTrue(new File(dir.toFile(), "COMPONENT-INF/content.xml.p7s").isFile());

		X509Certificate certificate = SoftHsmToken.getCertificate();
		assertTrue(SecureDirectoryTools.validateDirectory(dir.toFile(), certificate).isValid());

		// Only sub/b.txt changes, so exactly one message is expected: its absolute path followed
		// by ': file was modified'.
		Files.writeString(dir.resolve("sub/b.txt"), "changed");
		IVSSecureDirectory state = SecureDirectoryTools.validateDirectory(dir.toFile(), certificate);
		assertFalse(state.isValid());
		List<IValidationMessage> messages = SecureDirectoryTools.getModificationMessages(state);
		assertEquals(1, messages.size());
		assertEquals(dir.resolve("sub/b.txt").toFile().getAbsolutePath() + ": file was modified",
				messages.get(0).getText());

		ISigner signer = createSigner();
		try {
			// Computed with a fresh signer after the modification; the bytes are expected to equal
			// the digest obtained through the certificate.
			IDigest id = SecureDirectoryTools.createDirectoryId(dir.toFile(), signer);
			assertArrayEquals(id.getBytes(), SecureDirectoryTools.getDigest(dir.toFile(), (java.security.cert.Certificate) certificate).getBytes());
		} finally {
			signer.dispose();
		}
	}

}
