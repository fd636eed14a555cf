package de.obvara.security.jca.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;

/**
 * A private key that stays on its device: the signatures of the {@link DeviceBasedProvider} are
 * made by a signer of the device for the key's principal. The signer is created on first use and
 * kept, so the user authenticates once.
 */
public class DevicePrivateKey implements PrivateKey {

	/**
	 * A device RSA key, telling the modulus of its certificate (TLS asks it for the key size).
	 */
	static class RSA extends DevicePrivateKey implements RSAKey {

		private static final long serialVersionUID = 1L;

		RSA(IPrincipal principal, Secret pin) {
			super(principal, pin);
		}

		@Override
		public BigInteger getModulus() {
			return ((RSAPublicKey) getCertificate().getPublicKey()).getModulus();
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The key of <code>principal</code>, an {@link RSAKey} if it is one.
	 */
	public static DevicePrivateKey create(IPrincipal principal, Secret pin) {
		if (principal.getX509PublicKeyCertificate().getPublicKey() instanceof RSAPublicKey) {
			return new RSA(principal, pin);
		}
		return new DevicePrivateKey(principal, pin);
	}

	private final transient Secret pin;

	private final transient IPrincipal principal;

	private transient ISigner signer;

	/**
	 * @param pin
	 *            the PIN to authenticate with, or null to ask the user
	 */
	public DevicePrivateKey(IPrincipal principal, Secret pin) {
		super();
		this.principal = principal;
		this.pin = pin;
	}

	/**
	 * The algorithm of the certificate's public key, like "RSA" or "EC".
	 */
	@Override
	public String getAlgorithm() {
		return getCertificate().getPublicKey().getAlgorithm();
	}

	public IX509PublicKeyCertificate getCertificate() {
		return principal.getX509PublicKeyCertificate();
	}

	/**
	 * None: the key can't leave the device.
	 */
	@Override
	public byte[] getEncoded() {
		return null;
	}

	@Override
	public String getFormat() {
		return null;
	}

	/**
	 * Sign a digest (DigestInfo or plain hash), or an encoded block as long as the RSA modulus,
	 * with the key.
	 */
	synchronized byte[] sign(byte[] digest) throws SecurityApplicationException {
		if (signer == null) {
			IArgs args = Args.create();
			args.put("signerIdentifier", X509CertificateSelector.createFrom(getCertificate())); //$NON-NLS-1$
			try {
				signer = principal.getDevice().createApplication(ISigner.class.getName(), args);
			} catch (ObjectCreationException e) {
				throw new SecurityApplicationException(e.getMessage(), e);
			}
			if (pin != null && signer instanceof CommonSecurityApplication) {
				((CommonSecurityApplication) signer).setAuthenticationPin(pin);
			}
		}
		return signer.sign(digest);
	}

}
