/*
 * Pairs a file with a detached CMS signature in a sibling file named by appending .p7s, and signs
 * or verifies that pair. Verification reads the signature with the file as detached content, takes
 * the first signer and its matching certificate, and checks the signature, the certificate's
 * validity period and its trust. Every failure becomes an invalid ValidationState with one error
 * message instead of an exception.
 */
package de.obvara.directorysigner.validation;

import com.cabaret.security.document.signing.CMSDocumentSignerSession;
import com.cabaret.security.document.signing.DocumentSignerException;

import de.obvara.directorysigner.filesystem.FSFile;
import de.obvara.document.common.CommonDocument;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * A file with a detached CMS signature beside it ("&lt;file&gt;.p7s").
 */
public class VTSignedFile implements IValidationTarget {

	/**
	 * Appended to the full path, so a.xml is signed by a.xml.p7s in the same directory.
	 */
	private static final String EXTENSION = ".p7s"; //$NON-NLS-1$

	/**
	 * True if <code>certificate</code> is one of <code>trustedCerts</code> (X509Certificate or
	 * IX509PublicKeyCertificate), or is issued and signed by one of <code>issuerCerts</code> that is
	 * a CA certificate.
	 */
	protected static boolean isTrusted(X509Certificate certificate, Collection<?> trustedCerts,
			Collection<?> issuerCerts) {
		// Direct trust is exact certificate equality; entries of other types map to null and never
		// match.
		for (Object trusted : trustedCerts) {
			if (certificate.equals(toX509(trusted))) {
				return true;
			}
		}
		for (Object issuer : issuerCerts) {
			X509Certificate issuerCert = toX509(issuer);
			// An issuer counts only if it is a CA (basic constraints are -1 for non-CA
			// certificates), its subject equals the certificate's issuer name, and its key
			// verifies the certificate's signature.
			if (issuerCert != null && issuerCert.getBasicConstraints() >= 0
					&& issuerCert.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
				try {
					certificate.verify(issuerCert.getPublicKey());
					return true;
				} catch (GeneralSecurityException e) {
					// not signed by this issuer
				}
			}
		}
		return false;
	}

	private static X509Certificate toX509(Object certificate) {
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ((IX509PublicKeyCertificate) certificate).getX509Certificate();
		}
		return certificate instanceof X509Certificate ? (X509Certificate) certificate : null;
	}

	private final File file;

	public VTSignedFile(File file) {
		super();
		this.file = file;
	}

	private ValidationState createInvalid(String text) {
		ValidationState state = new ValidationState(this, 3);
		state.addMessage(ValidationMessage.createError(text));
		return state;
	}

	public File getFile() {
		return file;
	}

	/**
	 * The digest of the file with the digest algorithm of its signature.
	 */
	public IDigest getFileDigest() throws IOException {
		// The whole signature is read, and only the first signer's digest OID is used.
		String oid = readSignerInformation(readSignature()).getDigestAlgOID();
		for (DigestAlgorithm algorithm : DigestAlgorithm.values()) {
			// The OID is matched against each known DigestAlgorithm, and the enum name is passed
			// on for FSFile to resolve back by name.
			if (algorithm.getOid().equals(oid)) {
				return new FSFile(file).getDigest(algorithm.name());
			}
		}
		throw new IOException("unknown digest algorithm " + oid + " in the signature of " + file); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public File getSignatureFile() {
		return new File(file.getPath() + EXTENSION);
	}

	private CMSSignedData readSignature() throws IOException {
		try {
			// The file itself is the detached signed content. A missing or unreadable .p7s
			// surfaces as an IOException, and malformed CMS is rewrapped as one.
			return new CMSSignedData(new CMSProcessableFile(file), Files.readAllBytes(getSignatureFile().toPath()));
		} catch (CMSException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private SignerInformation readSignerInformation(CMSSignedData signedData) throws IOException {
		// Only the first signer info is used, by both getFileDigest and verify; further signers
		// are ignored.
		Iterator<SignerInformation> signers = signedData.getSignerInfos().getSigners().iterator();
		if (!signers.hasNext()) {
			throw new IOException("no signer in the signature of " + file); //$NON-NLS-1$
		}
		return signers.next();
	}

	/**
	 * Write the detached signature of the file with <code>signer</code>.
	 */
	public void sign(ISigner signer) throws IOException {
		try {
			// The document gets no type and no content object, only a file locator. Signing errors
			// are rewrapped as IOException.
			new CMSDocumentSignerSession(signer).sign(new CommonDocument(null, new FileLocator(file), null));
		} catch (DocumentSignerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public IValidationState verify(IValidationParameters parameters) {
		// One parameter set then serves both as the directly trusted certificates and as the CA
		// issuers.
		return verify(parameters, parameters);
	}

	/**
	 * Valid if the signature verifies and its signer certificate is valid now and trusted: one of
	 * the trusted certificates of <code>parametersSig</code>, or issued by one of
	 * <code>parametersCert</code>.
	 */
	@SuppressWarnings("unchecked")
	public IValidationState verify(IValidationParameters parametersSig, IValidationParameters parametersCert) {
		if (!getSignatureFile().isFile()) {
			return createInvalid("no signature for " + file.getName()); //$NON-NLS-1$
		}
		try {
			CMSSignedData signedData = readSignature();
			SignerInformation signerInformation = readSignerInformation(signedData);
			// The certificate is looked up among those embedded in the signature by the signer
			// identifier. A signature without it is invalid even if the signer would be trusted.
			Iterator<X509CertificateHolder> holders = signedData.getCertificates()
					.getMatches(signerInformation.getSID()).iterator();
			if (!holders.hasNext()) {
				return createInvalid("no signer certificate in the signature of " + file.getName()); //$NON-NLS-1$
			}
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holders.next());
			// A mismatch between the signature and the certificate's key or the content digest is
			// an ordinary invalid result, not an exception.
			if (!signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
				return createInvalid("signature of " + file.getName() + " does not match"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Validity is checked against the current time. An expired or not yet valid
			// certificate throws and ends in the catch below.
			certificate.checkValidity();
			if (!isTrusted(certificate, parametersSig.getTrustedCerts(), parametersCert.getTrustedCerts())) {
				return createInvalid("signer of " + file.getName() + " is not trusted: " //$NON-NLS-1$ //$NON-NLS-2$
						+ certificate.getSubjectX500Principal().getName());
			}
			return new ValidationState(this);
		} catch (IOException | GeneralSecurityException | CMSException | OperatorCreationException e) {
			return createInvalid("signature of " + file.getName() + " is not valid: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
