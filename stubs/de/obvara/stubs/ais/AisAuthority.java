/*
 * Stand-in for the keys of the remote signing service (see AisService): its CA, its static signing
 * key and its time-stamping authority. It issues certificates on demand, makes CRLs and OCSP
 * responses, and signs document hashes as detached CMS with BouncyCastle.
 */
package de.obvara.stubs.ais;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

/**
 * The CA, static key and time-stamping authority of the stand-in service.
 */
class AisAuthority {

	/**
	 * A key with its certificate.
	 */
	record Identity(KeyPair key, X509CertificateHolder certificate) {
	}

	/**
	 * The time-stamp policy: an OID of the example arc.
	 */
	private static final ASN1ObjectIdentifier TSA_POLICY = new ASN1ObjectIdentifier("2.999.1"); //$NON-NLS-1$

	private static final long HOUR = 3600_000L;

	private final Identity ca;

	private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	private final Identity staticSigner;

	private final Identity tsa;

	AisAuthority() throws GeneralSecurityException, IOException {
		// Each instance makes a new CA, static signing key and TSA key, so certificates from one
		// run don't chain to the CA of another; a real signing service keeps its CA and its static
		// key across restarts.
		KeyPair caKey = newKey();
		ca = new Identity(caKey, build(new X500Name("CN=AIS Stand-in CA"), caKey.getPublic(), //$NON-NLS-1$
				new X500Name("CN=AIS Stand-in CA"), caKey, true, null)); //$NON-NLS-1$
		staticSigner = issue("CN=AIS Stand-in Static Signer", null); //$NON-NLS-1$
		tsa = issue("CN=AIS Stand-in TSA", KeyPurposeId.id_kp_timeStamping); //$NON-NLS-1$
	}

	private X509CertificateHolder build(X500Name subject, PublicKey publicKey, X500Name issuer, KeyPair issuerKey,
			boolean isCa, KeyPurposeId purpose) throws GeneralSecurityException, IOException {
		Date now = new Date();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(serial.incrementAndGet()), new Date(now.getTime() - HOUR),
				new Date(now.getTime() + 24 * HOUR), subject, publicKey);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (purpose != null) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		}
		return builder.build(signer("SHA256withRSA", issuerKey)); //$NON-NLS-1$
	}

	X509CertificateHolder getCaCertificate() {
		return ca.certificate();
	}

	Identity getStaticSigner() {
		return staticSigner;
	}

	/**
	 * A new key with a certificate of the CA for <code>subject</code>.
	 *
	 * @throws IllegalArgumentException
	 *             if subject is no distinguished name
	 */
	Identity issue(String subject, KeyPurposeId purpose) throws GeneralSecurityException, IOException {
		KeyPair key = newKey();
		return new Identity(key, build(new X500Name(subject), key.getPublic(), ca.certificate().getSubject(),
				ca.key(), false, purpose));
	}

	private KeyPair newKey() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Sign <code>hash</code> (of the algorithm named like "SHA-256") as a detached CMS with the key of
	 * <code>signer</code>; with a signature time-stamp, the CA's CRL and an OCSP response for the
	 * signer certificate if asked.
	 */
	byte[] sign(String algorithm, byte[] hash, Identity signer, boolean timestamp, boolean crl, boolean ocsp)
			throws Exception {
		AlgorithmIdentifier digestId = new DefaultDigestAlgorithmIdentifierFinder().find(algorithm);
		// the document hash takes the place of a digest of the (absent) content
		DigestCalculator given = new DigestCalculator() {

			@Override
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return digestId;
			}

			@Override
			public byte[] getDigest() {
				return hash.clone();
			}

			@Override
			public OutputStream getOutputStream() {
				return OutputStream.nullOutputStream();
			}
		};
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(id -> given).build(
				signer(algorithm.replace("-", "") + "withRSA", signer.key()), signer.certificate())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		generator.addCertificates(new CollectionStore<>(List.of(signer.certificate(), ca.certificate())));
		Date now = new Date();
		if (crl) {
			// This CRL lists no revoked certificates at all, unlike a real CA's CRL, which lists
			// the certificates it has revoked.
			X509v2CRLBuilder crlBuilder = new X509v2CRLBuilder(ca.certificate().getSubject(), now);
			crlBuilder.setNextUpdate(new Date(now.getTime() + 24 * HOUR));
			generator.addCRL(crlBuilder.build(signer("SHA256withRSA", ca.key()))); //$NON-NLS-1$
		}
		if (ocsp) {
			CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build()
					.get(CertificateID.HASH_SHA1), ca.certificate(), signer.certificate().getSerialNumber());
			BasicOCSPRespBuilder ocspBuilder = new BasicOCSPRespBuilder(new RespID(ca.certificate().getSubject()));
			// The signer certificate is reported GOOD without looking up any revocation state,
			// whereas a real OCSP responder answers from the CA's revocation records.
			ocspBuilder.addResponse(id, CertificateStatus.GOOD);
			OCSPResp response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, ocspBuilder.build(
					signer("SHA256withRSA", ca.key()), new X509CertificateHolder[] { ca.certificate() }, now)); //$NON-NLS-1$
			generator.addOtherRevocationInfo(CMSObjectIdentifiers.id_ri_ocsp_response, response.toASN1Structure());
		}
		CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(new byte[0]), false);
		if (timestamp) {
			SignerInformation info = signedData.getSignerInfos().iterator().next();
			TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsa.key().getPrivate(), //$NON-NLS-1$
							tsa.certificate()),
					new JcaDigestCalculatorProviderBuilder().build()
							.get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")), //$NON-NLS-1$
					TSA_POLICY);
			// The time-stamp token is made here in-process with the same time as the signature,
			// not obtained from a separate time-stamping authority over the network.
			byte[] imprint = MessageDigest.getInstance("SHA-256").digest(info.getSignature()); //$NON-NLS-1$
			CMSSignedData token = tokenGenerator.generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256,
					imprint), BigInteger.valueOf(serial.incrementAndGet()), now).toCMSSignedData();
			info = SignerInformation.replaceUnsignedAttributes(info, new AttributeTable(new Attribute(
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token.toASN1Structure()))));
			signedData = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(info));
		}
		return signedData.getEncoded();
	}

	private ContentSigner signer(String algorithm, KeyPair key) throws GeneralSecurityException {
		try {
			return new JcaContentSignerBuilder(algorithm).build(key.getPrivate());
		} catch (org.bouncycastle.operator.OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

}
