/*
 * Authentication logs in to the device and collects the token's certificates that have a private
 * key. It then picks the principal whose certificate the lookup returns first, and signing uses
 * that principal's key through the slot's provider. basicSign depends on the principal and the
 * certificate path set by basicAuthenticate. basicDeauthenticate clears both and logs out.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Signs digests with a private key on a PKCS#11 token: RSA PKCS#1 v1.5 over the DigestInfo (a
 * block as long as the modulus raw), or ECDSA over the hash. The key is the first one whose
 * certificate the signer identifier (see {@link CertificateProviderTools}) selects.
 */
public class PKCS11Signer extends CommonSigner {

	/**
	 * This list is also what the signer reports as its supported hash algorithms, and List.of
	 * makes it immutable.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = List.of("SHA1", "SHA224", "SHA256", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"SHA384", "SHA512"); //$NON-NLS-1$ //$NON-NLS-2$

	private PKCS11Principal principal;

	/**
	 * The factory sets this before authentication, and the error text shows it when no key
	 * matches.
	 */
	private Object signerIdentifier;

	public PKCS11Signer(PKCS11Device device) {
		super(device);
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		getDevice().login(getAuthenticationPin(), getPasswordProvider());
		// Keyed by certificate, so the certificate the lookup returns maps back to its principal.
		// Certificates without a private key are left out, since they cannot sign.
		Map<IX509Certificate, PKCS11Principal> candidates = new HashMap<>();
		for (PKCS11Principal candidate : getDevice().loadPrincipals()) {
			if (candidate.hasPrivateKey()) {
				candidates.put(candidate.getX509PublicKeyCertificate(), candidate);
			}
		}
		Iterator<IX509Certificate> it;
		try {
			it = CertificateProviderTools.lookupCertificates(new CollectionCertificateProvider(candidates.keySet()),
					signerIdentifier);
		} catch (ObjectCreationException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
		// An empty result means that no key on the token matched the identifier.
		if (!it.hasNext()) {
			throw new SecurityApplicationException("no key for " + signerIdentifier + " on " + getDevice().getId()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		principal = candidates.get(it.next());
		setCertificatePath(new IX509PublicKeyCertificate[] { principal.getX509PublicKeyCertificate() });
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		principal = null;
		setCertificatePath(null);
		// The device's logout drops its key store, so the next authentication has to log in again.
		getDevice().logout();
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws SecurityApplicationException {
		try {
			boolean ec = "EC".equals(getEncryptionAlgorithmName()); //$NON-NLS-1$
			// Example: a 2048-bit key gives (2048 + 7) / 8 = 256 bytes. An input of exactly 256
			// bytes is taken as a ready padded block, and any other length is parsed as a digest.
			if (!ec && digest.length == (getCertificatePath()[0].getKeyBitSize() + 7) / 8) {
				// a block as long as the modulus: raw RSA
				Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding", getDevice().getSlot().getProvider()); //$NON-NLS-1$
				cipher.init(Cipher.ENCRYPT_MODE, getDevice().getPrivateKey(principal.getId()));
				return cipher.doFinal(digest);
			}
			// For RSA, the DigestInfo encoding is signed, and NONEwithRSA adds the PKCS#1 v1.5
			// padding without hashing again. ECDSA signs the bare hash bytes.
			IDigest parsed = DigestTools.createDigest(digest);
			Signature signature = Signature.getInstance(ec ? "NONEwithECDSA" : "NONEwithRSA", //$NON-NLS-1$ //$NON-NLS-2$
					getDevice().getSlot().getProvider());
			signature.initSign(getDevice().getPrivateKey(principal.getId()));
			signature.update(ec ? parsed.getBytes() : parsed.getEncoded());
			return signature.sign();
		} catch (IOException | GeneralSecurityException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// Returns the principal chosen at authentication and ignores the certificate argument; it
		// is null before authentication.
		return principal;
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		return 8192;
	}

	@Override
	public PKCS11Device getDevice() {
		return (PKCS11Device) super.getDevice();
	}

	/**
	 * The algorithm of the key, "RSA" before the authentication.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate[] path = getCertificatePath();
		// After authentication, the algorithm name of the certificate's key decides, and basicSign
		// compares it with "EC".
		return path == null ? "RSA" : path[0].getPublicKey().getAlgorithm(); //$NON-NLS-1$
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return "SHA256"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	public void setSignerIdentifier(Object signerIdentifier) {
		this.signerIdentifier = signerIdentifier;
	}

}
