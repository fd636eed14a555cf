/*
 * Registers JCA signature services that sign with device keys: ten services pairing SHA1, SHA224,
 * SHA256, SHA384 or SHA512 with "RSA" or "ECDSA", plus one "RSASSA-PSS". Each service instance
 * feeds the data into its own MessageDigest and, on sign, hands the result to
 * DevicePrivateKey.sign, so the key's device does the private-key operation. The
 * SupportedKeyClasses attribute limits the services to DevicePrivateKey, and every verify path
 * throws. For PSS, engineSetParameter must run before engineSign, because it picks the digest and
 * stores the parameters the encoding needs.
 */
package de.obvara.security.jca.device;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.tools.digest.Digest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;

/**
 * A JCA provider whose signatures (e.g. "SHA256withRSA", "SHA256withECDSA", "RSASSA-PSS") sign
 * with {@link DevicePrivateKey}s, i.e. with the keys of devices. It takes part in the JCA's
 * provider selection only for such keys, so e.g. TLS client authentication can use a smartcard
 * key.
 */
public class DeviceBasedProvider extends Provider {

	/**
	 * RSASSA-PSS with the parameters set: hashes the data, encodes the hash (EMSA-PSS) and has the
	 * RSA device key sign the encoding as it is.
	 */
	static class DevicePSSSignatureSpi extends DeviceSignatureSpi {

		private PSSParameterSpec parameters;

		DevicePSSSignatureSpi() throws NoSuchAlgorithmException {
			// the digest until the parameters name theirs
			super(DigestAlgorithm.SHA256);
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			// The encoding needs the modulus length, so the key must also implement RSAKey, as
			// DevicePrivateKey.RSA does; the superclass then checks that it is a device key.
			if (!(privateKey instanceof RSAKey)) {
				throw new InvalidKeyException("no RSA key"); //$NON-NLS-1$
			}
			super.engineInitSign(privateKey);
		}

		@Override
		protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
			if (!(params instanceof PSSParameterSpec)) {
				throw new InvalidAlgorithmParameterException("PSS parameters expected"); //$NON-NLS-1$
			}
			try {
				// Replacing the digest drops any data fed before, so the parameters must be set
				// before the first update.
				messageDigest = MessageDigest.getInstance(((PSSParameterSpec) params).getDigestAlgorithm());
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidAlgorithmParameterException(e);
			}
			parameters = (PSSParameterSpec) params;
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			// Without parameters there is no salt length or MGF digest, so there is no fallback to
			// the plain DigestInfo signing of the superclass.
			if (parameters == null) {
				throw new SignatureException("no PSS parameters"); //$NON-NLS-1$
			}
			try {
				// For example, a 2048-bit modulus gives a 256-byte block from PSSEncoding, which
				// the key signs as it is, without a DigestInfo wrapper.
				return key.sign(PSSEncoding.encode(messageDigest.digest(), parameters,
						((RSAKey) key).getModulus().bitLength()));
			} catch (GeneralSecurityException e) {
				throw new SignatureException(e.getMessage(), e);
			}
		}

	}

	/**
	 * Hashes the data and has the device key sign the digest.
	 */
	static class DeviceSignatureSpi extends SignatureSpi {

		private final DigestAlgorithm digestAlgorithm;

		protected DevicePrivateKey key;

		protected MessageDigest messageDigest;

		DeviceSignatureSpi(DigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
			this.digestAlgorithm = digestAlgorithm;
			// Fails with NoSuchAlgorithmException, which surfaces from Service.newInstance, if the
			// platform has no such digest.
			this.messageDigest = MessageDigest.getInstance(digestAlgorithm.getJcaName());
		}

		@Deprecated
		@Override
		protected Object engineGetParameter(String param) {
			throw new InvalidParameterException("no parameters"); //$NON-NLS-1$
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			if (!(privateKey instanceof DevicePrivateKey)) {
				throw new InvalidKeyException("no device key"); //$NON-NLS-1$
			}
			key = (DevicePrivateKey) privateKey;
			// Re-initialising drops data hashed for an earlier signature.
			messageDigest.reset();
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			throw new InvalidKeyException("device keys only sign"); //$NON-NLS-1$
		}

		@Deprecated
		@Override
		protected void engineSetParameter(String param, Object value) {
			throw new InvalidParameterException("no parameters"); //$NON-NLS-1$
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			try {
				// The hash is wrapped in the encoding of Digest together with its algorithm name
				// before the key signs it; MessageDigest.digest() resets the digest, so the same
				// instance can sign again without a new init.
				return key.sign(new Digest(digestAlgorithm.getJcaName(), messageDigest.digest()).getEncoded());
			} catch (SecurityApplicationException | IOException e) {
				throw new SignatureException(e.getMessage(), e);
			}
		}

		@Override
		protected void engineUpdate(byte b) {
			messageDigest.update(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) {
			messageDigest.update(b, off, len);
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			throw new SignatureException("device keys only sign"); //$NON-NLS-1$
		}

	}

	private static final long serialVersionUID = 1L;

	public DeviceBasedProvider() {
		super("DeviceBased", "1.0", "Signatures with the keys of devices"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Restricts each service to DevicePrivateKey and its subclasses, so provider selection
		// passes over these services for other keys.
		Map<String, String> attributes = Map.of("SupportedKeyClasses", DevicePrivateKey.class.getName()); //$NON-NLS-1$
		DigestAlgorithm[] digestAlgorithms = { DigestAlgorithm.SHA1, DigestAlgorithm.SHA224, DigestAlgorithm.SHA256,
				DigestAlgorithm.SHA384, DigestAlgorithm.SHA512 };
		for (DigestAlgorithm digestAlgorithm : digestAlgorithms) {
			for (String keyAlgorithm : new String[] { "RSA", "ECDSA" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// Algorithm names such as "SHA256withRSA" are built from the enum constant names.
				putService(new Service(this, "Signature", digestAlgorithm.name() + "with" + keyAlgorithm, //$NON-NLS-1$ //$NON-NLS-2$
						DeviceSignatureSpi.class.getName(), null, attributes) {

					@Override
					public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
						// Each instance gets the digest captured from the loop, instead of being
						// constructed reflectively from the class name.
						return new DeviceSignatureSpi(digestAlgorithm);
					}
				});
			}
		}
		putService(new Service(this, "Signature", "RSASSA-PSS", DevicePSSSignatureSpi.class.getName(), null, //$NON-NLS-1$ //$NON-NLS-2$
				attributes) {

			@Override
			public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
				return new DevicePSSSignatureSpi();
			}
		});
	}

}
