/*
 * An archive validation data document is written as XML holding Base64 evidence records and read
 * back through ArchiveValidationDataContainer.getSignatureContainer. createEvidenceRecord builds a
 * real record with BouncyCastle: a fresh self signed TSA time stamps the archive hash of DATA and
 * the result is wrapped into an evidence record. writeArchiveValidationData puts any given records
 * into one DocGroupERS. The tests check the entries read, that entries which are no evidence
 * record are dropped, and that containers are shared per locator only when a context with
 * attributes is given.
 */
package de.obvara.security.method.tasp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.tsp.ers.ERSArchiveTimeStampGenerator;
import org.bouncycastle.tsp.ers.ERSByteData;
import org.bouncycastle.tsp.ers.ERSEvidenceRecordGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archive validation data documents turned into their signature containers.
 */
class ArchiveValidationDataContainerTest {

	/**
	 * The only data object hashed into the record; its SHA-256 is the root hash the first test
	 * expects.
	 */
	private static final byte[] DATA = "archived document".getBytes(StandardCharsets.UTF_8);

	/**
	 * An evidence record over {@link #DATA}, time stamped by a test TSA, DER encoded.
	 */
	private static byte[] createEvidenceRecord() throws Exception {
		// A new RSA key on each call, so every record has its own TSA.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA");
		Date now = new Date();
		// Valid from one minute before now to one day after (86,400,000 ms is 24 hours);
		// BouncyCastle's TimeStampTokenGenerator requires the TSA certificate to carry a critical
		// extended key usage of time stamping.
		X509Certificate tsaCertificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				name, BigInteger.ONE, new Date(now.getTime() - 60_000L), new Date(now.getTime() + 86_400_000L), name,
				keyPair.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		// One digest calculator provider serves the archive, signer info and evidence record
		// generators.
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();

		// With a single data object the hash tree has one leaf, so its root hash is just the
		// SHA-256 of DATA.
		ERSArchiveTimeStampGenerator archiveGenerator = new ERSArchiveTimeStampGenerator(
				digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)));
		archiveGenerator.addData(new ERSByteData(DATA));
		// The request carries that root hash as its message imprint.
		TimeStampRequest request = archiveGenerator.generateTimeStampRequest(new TimeStampRequestGenerator());
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(digests)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), tsaCertificate),
				digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"));
		// The token carries the TSA certificate, so the record holds its signer's certificate.
		tokenGenerator.addCertificates(new JcaCertStore(List.of(tsaCertificate)));
		TimeStampResponseGenerator responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		// The response, with serial number 10 and time now, gives the archive time stamp; the
		// evidence record built from it is returned DER encoded.
		return new ERSEvidenceRecordGenerator(digests)
				.generate(archiveGenerator.generateArchiveTimeStamp(responseGenerator.generate(request, BigInteger.TEN, now)))
				.getEncoded();
	}

	/**
	 * Records are written as given, without escaping; callers pass Base64 text, which needs none.
	 * With no records the DocGroupERS is empty.
	 */
	private static File writeArchiveValidationData(Path dir, String... records) throws Exception {
		StringBuilder xml = new StringBuilder(
				"<avd:ArchiveValidationData xmlns:avd=\"http://www.sit.fraunhofer.de/archiveValidationData/v1\">"
						+ "<avd:EvidenceRecords><avd:DocGroupERS>");
		for (String record : records) {
			xml.append("<avd:EvidenceRecord>").append(record).append("</avd:EvidenceRecord>");
		}
		xml.append("</avd:DocGroupERS></avd:EvidenceRecords></avd:ArchiveValidationData>");
		File file = dir.resolve("document.avd").toFile();
		Files.writeString(file.toPath(), xml, StandardCharsets.UTF_8);
		return file;
	}

	@Test
	void archiveValidationDataBecomesAContainerOfItsEvidenceRecords(@TempDir Path dir) throws Exception {
		byte[] record = createEvidenceRecord();
		FileLocator locator = new FileLocator(
				writeArchiveValidationData(dir, Base64.getEncoder().encodeToString(record), "AAAA"));

		// Without a context no container is kept between calls.
		ArchiveValidationDataContainer container = (ArchiveValidationDataContainer) ArchiveValidationDataContainer
				.getSignatureContainer(null, locator);

		assertTrue(container.isDetached());
		assertSame(locator, container.getLocator());
		List<IEvidenceRecordEntry> entries = container.getEntries();
		assertEquals(1, entries.size(), "the record that is no evidence record is left out");
		// The decoded record encodes back to the exact bytes written, so reading it changed
		// nothing.
		assertArrayEquals(record, entries.get(0).getEvidenceRecord().getImpl().getEncoded());
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA),
				entries.get(0).getEvidenceRecord().getImpl().getPrimaryRootHash());
	}

	@Test
	void containersAreKeptPerLocatorInAContextWithAttributes(@TempDir Path dir) throws Exception {
		// No records: this container is only compared for identity.
		FileLocator locator = new FileLocator(writeArchiveValidationData(dir));
		AttributeMap attributes = new AttributeMap();
		// The context's attributes are backed by a plain AttributeMap; this is where containers
		// are kept.
		IAttributeSupport context = new IAttributeSupport() {

			@Override
			public Object getAttribute(Object key) {
				return attributes.get(key);
			}

			@Override
			public Object setAttribute(Object key, Object value) {
				return attributes.put(key, value);
			}
		};

		// A second FileLocator object naming the same file gets the same container, so the cache
		// does not go by locator object identity.
		assertSame(ArchiveValidationDataContainer.getSignatureContainer(context, locator),
				ArchiveValidationDataContainer.getSignatureContainer(context, new FileLocator(locator.getFullName())));
		// With a null context each call builds a new container.
		assertNotSame(ArchiveValidationDataContainer.getSignatureContainer(null, locator),
				ArchiveValidationDataContainer.getSignatureContainer(null, locator));
	}

}
