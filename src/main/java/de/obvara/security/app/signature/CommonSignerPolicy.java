package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * The policy for signers: the signer certificate, once known, must be valid now and its key usage
 * (if any) must allow digital signatures or non repudiation.
 */
public class CommonSignerPolicy implements ISecurityApplicationPolicy {

	@Override
	public IValidationResult validate(ISecurityApplication application) {
		ValidationResult result = new ValidationResult();
		if (!(application instanceof ISigner)) {
			result.addError(application, "not a signer"); //$NON-NLS-1$
			return result;
		}
		IX509PublicKeyCertificate[] path = ((ISigner) application).getCertificatePath();
		if (path == null || path.length == 0) {
			return result;
		}
		X509Certificate certificate = path[0].getX509Certificate();
		try {
			certificate.checkValidity();
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			result.addError(application, "signer certificate not valid: " + e.getMessage()); //$NON-NLS-1$
		}
		boolean[] keyUsage = certificate.getKeyUsage();
		// bit 0 digitalSignature, bit 1 nonRepudiation
		if (keyUsage != null && !keyUsage[0] && !keyUsage[1]) {
			result.addError(application, "signer certificate not for signatures"); //$NON-NLS-1$
		}
		return result;
	}

}
