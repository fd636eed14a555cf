/*
 * The sign method first finds the target file beside the document, then picks a digest algorithm.
 * If the signer is basic, Bouncy Castle builds the CMS here and a DeviceContentSigner hands the
 * signed attributes to the device; otherwise the signer returns a complete CMS from the document
 * digest. The bytes are parsed as CMSSignedData before they are written, and the parsed data and
 * the target are returned as a container. The session works on the one signer given to its
 * constructor until stop disposes it.
 */
package com.cabaret.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.Digest;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs documents with detached CMS (CAdES) signatures written beside them, as
 * "&lt;document file&gt;.p7s".
 * <p>
 * A basic signer signs the signed attributes of a CMS built here; any other signer creates the
 * CMS itself from the document digest.
 */
public class CMSDocumentSignerSession implements IDocumentSignerSession {

	private static final String DEFAULT_HASH_ALGORITHM = "SHA256"; //$NON-NLS-1$

	/**
	 * Appended to the document's local name, so "report.pdf" gets the signature "report.pdf.p7s".
	 */
	private static final String EXTENSION = ".p7s"; //$NON-NLS-1$

	private final ISigner signer;

	public CMSDocumentSignerSession(ISigner signer) {
		super();
		this.signer = signer;
	}

	/**
	 * Build the CMS here and have the signer sign its signed attributes.
	 */
	protected byte[] createBasicSignature(ILocator source, DigestAlgorithm digestAlgorithm)
			throws GeneralSecurityException, IOException, OperatorCreationException, CMSException {
		// The signer is authenticated before its certificate path is read or any signing starts.
		signer.authenticate();
		IX509PublicKeyCertificate[] path = signer.getCertificatePath();
		List<X509Certificate> certificates = new ArrayList<>();
		for (IX509PublicKeyCertificate certificate : path) {
			certificates.add(certificate.getX509Certificate());
		}
		// The algorithm name is built from the digest name and the key type. With a digest named
		// SHA256, an EC key gives "SHA256withECDSA", RSA with PSS parameters gives
		// "SHA256withRSAandMGF1", and any other key gives "SHA256withRSA".
		String signatureAlgorithm = digestAlgorithm.name() + "with" //$NON-NLS-1$
				+ ("EC".equals(signer.getEncryptionAlgorithmName()) ? "ECDSA" //$NON-NLS-1$ //$NON-NLS-2$
						: signer.getAlgorithmParameterSpec() instanceof PSSParameterSpec ? "RSAandMGF1" : "RSA"); //$NON-NLS-1$ //$NON-NLS-2$
		// The finder turns the name into the identifier recorded in the signer info; the signature
		// itself comes from the device.
		ContentSigner contentSigner = new DeviceContentSigner(
				new DefaultSignatureAlgorithmIdentifierFinder().find(signatureAlgorithm), digestAlgorithm);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// The first certificate of the path is taken as the signer's own, so an empty path fails
		// here with an index exception.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.build()).build(contentSigner, certificates.get(0)));
		// The whole path is embedded, so a verifier can build the chain from the CMS alone.
		generator.addCertificates(new JcaCertStore(certificates));
		try {
			// Passing false keeps the content out of the CMS (detached). The generator still
			// streams the document through LocatorContent to digest it, and it calls getSignature
			// while it generates.
			return generator.generate(new LocatorContent(source), false).getEncoded();
		} catch (SignerFailure e) {
			// This unwraps the signer's own exception, so the caller sees it in place of the
			// runtime wrapper.
			throw e.getCause();
		}
	}

	/**
	 * Have the signer create the CMS from the digest of the document.
	 */
	protected byte[] createCompleteSignature(ILocator source, DigestAlgorithm digestAlgorithm)
			throws GeneralSecurityException, IOException {
		// The family must be set before sign is called, so the signer builds a CAdES container.
		signer.setAdESFamily(getAdESFamily());
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.getJcaName());
		try (InputStream is = source.getInputStream()) {
			byte[] buffer = new byte[8192];
			// Reads the whole document in 8192-byte chunks; the loop stops when read returns -1 at
			// the end of the stream.
			for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
				digest.update(buffer, 0, n);
			}
		}
		// The signer gets the encoded Digest (algorithm name and hash), not the document, and
		// returns the encoded CMS.
		return signer.sign(new Digest(digestAlgorithm.getJcaName(), digest.digest()).getEncoded());
	}

	/**
	 * The family of the signatures a signer creates itself: CAdES.
	 */
	protected AdESFamily getAdESFamily() {
		return AdESFamily.CAdES;
	}

	/**
	 * The locator <code>name</code> beside <code>source</code>, where its signature goes.
	 */
	protected ILocator getTarget(ILocator source, String name) throws DocumentSignerException {
		ILocator parent = source.getParent();
		// A source without a parent, such as a root, has no place for a sibling file.
		if (parent == null) {
			throw new DocumentSignerException("no place for the signature of " + source.getFullName(), null); //$NON-NLS-1$
		}
		return parent.getChild(name);
	}

	/**
	 * The signer's preferred digest algorithm, else SHA-256, else the first it supports.
	 */
	protected DigestAlgorithm getDigestAlgorithm() {
		String name = signer.getPreferredHashAlgorithmName();
		if (name == null) {
			// Used only when the signer has no preference; an empty supported set makes next()
			// throw NoSuchElementException.
			name = signer.getSupportedHashAlgorithmNames().contains(DEFAULT_HASH_ALGORITHM) ? DEFAULT_HASH_ALGORITHM
					: signer.getSupportedHashAlgorithmNames().iterator().next();
		}
		return DigestAlgorithm.lookupAlgorithm(name);
	}

	@Override
	public ISigner getSigner() {
		return signer;
	}

	@Override
	public ISignatureContainer sign(IDocument document) throws DocumentSignerException {
		ILocator source = document.getLocator();
		// The target is resolved before signing, so a document without a parent fails before the
		// device is used.
		ILocator target = getTarget(source, source.getLocalName() + EXTENSION);
		try {
			DigestAlgorithm digestAlgorithm = getDigestAlgorithm();
			byte[] encoded = signer.isBasic() ? createBasicSignature(source, digestAlgorithm)
					: createCompleteSignature(source, digestAlgorithm);
			// Malformed signer output throws CMSException here, before the target is opened, so no
			// file is written.
			CMSSignedData signedData = new CMSSignedData(encoded);
			try (OutputStream os = target.getOutputStream()) {
				os.write(encoded);
			}
			return new CMSSignatureContainer(signedData, target);
		} catch (GeneralSecurityException | IOException | OperatorCreationException | CMSException e) {
			throw new DocumentSignerException(e.getMessage(), e);
		}
	}

	@Override
	public void stop() {
		// Disposes the signer given to the constructor; calling sign after this would use a
		// disposed signer.
		signer.dispose();
	}

	/**
	 * The signer's exception, carried through the content signer.
	 */
	private static class SignerFailure extends RuntimeException {

		private static final long serialVersionUID = 1L;

		/**
		 * Only a SecurityApplicationException can be the cause, which keeps the narrowing cast in
		 * getCause valid.
		 */
		SignerFailure(SecurityApplicationException cause) {
			super(cause);
		}

		@Override
		public synchronized SecurityApplicationException getCause() {
			return (SecurityApplicationException) super.getCause();
		}

	}

	/**
	 * Signs the bytes written to it (the signed attributes) with the signer.
	 */
	private class DeviceContentSigner implements ContentSigner {

		private final AlgorithmIdentifier algorithmIdentifier;

		/**
		 * Collects the encoded signed attributes the generator writes. It is never reset, so each
		 * instance serves one signature, and createBasicSignature makes a new one on each call.
		 */
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		private final DigestAlgorithm digestAlgorithm;

		DeviceContentSigner(AlgorithmIdentifier algorithmIdentifier, DigestAlgorithm digestAlgorithm) {
			this.algorithmIdentifier = algorithmIdentifier;
			this.digestAlgorithm = digestAlgorithm;
		}

		@Override
		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return algorithmIdentifier;
		}

		@Override
		public OutputStream getOutputStream() {
			return buffer;
		}

		@Override
		public byte[] getSignature() {
			try {
				// Hashes the buffered attributes with the digest named in the algorithm
				// identifier, then has the device sign the encoded Digest.
				byte[] hash = MessageDigest.getInstance(digestAlgorithm.getJcaName()).digest(buffer.toByteArray());
				return signer.sign(new Digest(digestAlgorithm.getJcaName(), hash).getEncoded());
			} catch (SecurityApplicationException e) {
				// getSignature cannot throw checked exceptions, so the signer's exception travels
				// as a SignerFailure and is unwrapped in createBasicSignature.
				throw new SignerFailure(e);
			} catch (GeneralSecurityException | IOException e) {
				// These failures are wrapped as IllegalStateException and are not unwrapped.
				throw new IllegalStateException(e);
			}
		}

	}

	/**
	 * The document's content, read from its locator when the CMS is built.
	 */
	private static class LocatorContent implements CMSTypedData {

		private final ILocator locator;

		LocatorContent(ILocator locator) {
			this.locator = locator;
		}

		@Override
		public Object getContent() {
			// Returns the locator itself, not the document bytes; the bytes come only from write.
			return locator;
		}

		@Override
		public ASN1ObjectIdentifier getContentType() {
			return CMSObjectIdentifiers.data;
		}

		@Override
		public void write(OutputStream out) throws IOException {
			// Each call opens and streams the whole document again; it is used for the digest, not
			// embedded, because the signature is detached.
			try (InputStream is = locator.getInputStream()) {
				is.transferTo(out);
			}
		}

	}

}
