/*
 * Seals a temporary directory with a signer from the SoftHsmToken device, then changes it one step
 * at a time and checks the messages that validation reports against a certificate. Each change is
 * undone before the next one, so each assertion sees a single difference from the sealed state.
 * The certificate helper builds RSA certificates with Bouncy Castle. The sign helper writes a
 * detached CMS signature next to a file, and texts reduces a validation result to its message
 * texts.
 */
package de.obvara.directorysigner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.functor.Args;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the validation of a sealed directory finds.
 */
class SecureDirectoryToolsTest {

	/**
	 * Builds a certificate for subject and key, signed with issuerKey under the name issuer;
	 * passing the same name and the key pair's own private key makes it self-signed. No extensions
	 * are added, and the serial number is fixed at 1.
	 */
	private static X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
			Date notBefore, Date notAfter) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer, BigInteger.ONE,
				notBefore, notAfter, subject, key).build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/**
	 * Write the detached signature "file.p7s" of <code>file</code>.
	 */
	private static void sign(Path file, X509Certificate certificate, PrivateKey key) throws Exception {
		// generate is later called with the content alone, which makes the signature detached: the
		// .p7s holds the signer info and certificate but not the file's bytes.
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), certificate));
		// Embeds the signer's certificate in the signature's certificate set.
		generator.addCertificate(new JcaX509CertificateHolder(certificate));
		// Files.write truncates, so an existing signature of the same name is replaced.
		Files.write(Path.of(file + ".p7s"), generator.generate(new CMSProcessableFile(file.toFile())).getEncoded());
	}

	/**
	 * Keeps only the modification messages of the validation, as text, so the tests compare plain
	 * lists; an unchanged directory gives an empty list.
	 */
	private static List<String> texts(File dir, X509Certificate certificate) {
		return SecureDirectoryTools.getModificationMessages(SecureDirectoryTools.validateDirectory(dir, certificate))
				.stream().map(IValidationMessage::getText).collect(Collectors.toList());
	}

	@Test
	void addedMissingAndForgedFilesAndAnUntrustedSignerAreReported(@TempDir Path path) throws Exception {
		File dir = path.toFile();
		Files.writeString(path.resolve("a.txt"), "a");
		Files.createDirectories(path.resolve("sub"));
		Files.writeString(path.resolve("sub/b.txt"), "b");
		// The signer is disposed in finally even when sealing or createDirectoryId throws.
		ISigner signer = SoftHsmToken.getDevice().createApplication(ISigner.class.getName(), Args.create());
		try {
			SecureDirectoryTools.sealDirectory(dir, signer);
			SecureDirectoryTools.createDirectoryId(dir, signer);
		} finally {
			signer.dispose();
		}
		X509Certificate certificate = SoftHsmToken.getCertificate();
		assertEquals(List.of(), texts(dir, certificate));

		// A file added after sealing is reported once, under its absolute path.
		Files.writeString(path.resolve("sub/new.txt"), "new");
		assertEquals(List.of(path.resolve("sub/new.txt").toFile().getAbsolutePath() + ": file is not sealed"),
				texts(dir, certificate));
		Files.delete(path.resolve("sub/new.txt"));

		// A move counts twice: the sealed path is missing, reported under the directory with the
		// path relative to it, and the new location is not sealed.
		Files.move(path.resolve("sub/b.txt"), path.resolve("b.txt"));
		assertEquals(List.of(dir.getAbsolutePath() + ": sealed file is missing: sub/b.txt",
				path.resolve("b.txt").toFile().getAbsolutePath() + ": file is not sealed"), texts(dir, certificate));
		// Moved back so the later checks start from the sealed state again.
		Files.move(path.resolve("b.txt"), path.resolve("sub/b.txt"));

		// A fresh 2048-bit RSA key pair with a self-signed certificate valid from now to
		// 86,400,000 ms (one day) later, unrelated to the sealing signer.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Other");
		Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
		X509Certificate other = certificate(name, keyPair.getPublic(), name, keyPair.getPrivate(), new Date(), tomorrow);
		assertFalse(SecureDirectoryTools.validateDirectory(dir, other).isValid());
		// With that certificate getDigest throws IOException instead of returning a digest.
		assertThrows(IOException.class, () -> SecureDirectoryTools.getDigest(dir, (java.security.cert.Certificate) other));

		// a component signed with an expired certificate, or with one whose issuer is no CA
		Path component = path.resolve("COMPONENT-INF/component.xml");
		// The original signature bytes are kept so they can be written back after the two
		// replacement signatures.
		byte[] signature = Files.readAllBytes(Path.of(component + ".p7s"));
		// Valid from two days ago until one day ago, so it has already expired when used.
		X509Certificate expired = certificate(name, keyPair.getPublic(), name, keyPair.getPrivate(),
				new Date(System.currentTimeMillis() - 2 * 86_400_000L), new Date(System.currentTimeMillis() - 86_400_000L));
		sign(component, expired, keyPair.getPrivate());
		// The new signature matches the content, yet the expired certificate makes it invalid;
		// only the first message's prefix is checked.
		assertTrue(texts(dir, expired).get(0).startsWith(dir.getAbsolutePath() + ": signature of component.xml is not valid"));
		KeyPair signerKeys = generator.generateKeyPair();
		// Issued for CN=Signer by the self-signed CN=Other certificate, which carries no CA
		// extensions, so validating against other reports the signer as not trusted.
		X509Certificate issued = certificate(new X500Name("CN=Signer"), signerKeys.getPublic(), name, keyPair.getPrivate(),
				new Date(), tomorrow);
		sign(component, issued, signerKeys.getPrivate());
		assertTrue(texts(dir, other).get(0).startsWith(dir.getAbsolutePath() + ": signer of component.xml is not trusted"));
		Files.write(Path.of(component + ".p7s"), signature);

		// Renaming an entry inside component.xml while keeping its original signature breaks that
		// signature.
		Files.writeString(component, Files.readString(component).replace("name=\"a.txt\"", "name=\"c.txt\""));
		assertTrue(texts(dir, certificate).get(0).startsWith(dir.getAbsolutePath() + ": signature of component.xml is not valid"));
	}

}
