package de.obvara.tr3110.pace;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdhTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyECDH;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * The ECDH key agreement function used to generate the agreed key in the PACE
 * protocol.
 * 
 */
public class KeyAgreementWithECDH extends KeyAgreementFunction {

	/**
	 * The base domain parameters. The mapped generator is derived from them but never stored.
	 */
	private final ECParameterSpec ecParameters;

	/**
	 * Both key pairs are created on first use and then kept, so repeated calls return the same
	 * encoding.
	 */
	private KeyPair ifdMappingKeyPair;

	private ECPoint iccMappingPublicKey;

	private ECPoint iccEphemeralPublicKey;

	private KeyPair ifdEphemeralKeyPair;

	private static final ILogger Log = PACKAGE.Log;

	public KeyAgreementWithECDH(ECParameterSpec ecParameters) {
		super();
		this.ecParameters = ecParameters;
	}

	/**
	 * The ECDH parameters used by this agreement function.
	 * 
	 * @return The ECDH parameters used by this agreement function.
	 */
	public ECParameterSpec getEcParameters() {
		return ecParameters;
	}

	@Override
	public PublicKey getIccEphemeralPublicKeyASN1() {
		PublicKeyECDH publicKey = (PublicKeyECDH) PublicKeyECDH.FACTORY
				.createNew();
		// Needs setIccEphemeralPublicKey first; until then the point is null.
		publicKey.setPublic(getEcParameters().getCurve(),
				getIccEphemeralPublicKeyPoint());
		return publicKey;
	}

	@Override
	public byte[] getIccEphemeralPublicKeyCompressed() {
		ECPoint iccEphemeralPublicKey = this.iccEphemeralPublicKey;
		return EcTools.getCompressedPoint(getEcParameters().getCurve(),
				iccEphemeralPublicKey);
	}

	/**
	 * The card's ephemeral public key.
	 * <p>
	 * ICC_key = g^y'
	 * 
	 * @return The card's ephemeral public key point.
	 */
	public ECPoint getIccEphemeralPublicKeyPoint() {
		return iccEphemeralPublicKey;
	}

	/**
	 * Returns the key pair created in {@link #getIfdEphemeralPublicKeyData()}.
	 * <p>
	 * y and y * g
	 * 
	 * @return the key pair created in {@link #getIfdEphemeralPublicKeyData()}.
	 */
	protected KeyPair getIfdEphemeralKeyPair() {
		return ifdEphemeralKeyPair;
	}

	/**
	 * Returns the private key of key pair created in
	 * {@link #getIfdEphemeralPublicKeyData()}.
	 * <p>
	 * y
	 * 
	 * @return the private key of key pair created in
	 *         {@link #getIfdEphemeralPublicKeyData()}.
	 */
	protected ECPrivateKey getIfdEphemeralPrivateKey() {
		// Throws NullPointerException until getIfdEphemeralPublicKeyData or setIfdEphemeralKeyPair
		// has set the pair.
		return (ECPrivateKey) ifdEphemeralKeyPair.getPrivate();
	}

	/**
	 * Returns the public key of key pair created in
	 * {@link #getIfdEphemeralPublicKeyData()}.
	 * <p>
	 * y * g
	 * 
	 * @return the public key of key pair created in
	 *         {@link #getIfdEphemeralPublicKeyData()}.
	 */
	protected ECPublicKey getIfdEphemeralPublicKey() {
		return (ECPublicKey) ifdEphemeralKeyPair.getPublic();
	}

	/**
	 * The IFD's ephemeral public key.
	 * <p>
	 * IFD_key = y*g computed based on newly generated key pair
	 * 
	 * @return The IFD's ephemeral public key.
	 */
	@Override
	public PublicKey getIfdEphemeralPublicKeyASN1() {
		PublicKeyECDH publicKey = (PublicKeyECDH) PublicKeyECDH.FACTORY
				.createNew();
		publicKey.setPublic(getEcParameters().getCurve(),
				getIfdEphemeralPublicKeyPoint());
		return publicKey;
	}

	/**
	 * Before this runs, getIfdMappingPublicKeyData (or setIfdMappingKeyPair),
	 * setIccMappingPublicKey and setNonce must all have been called. The mapping private key, the
	 * card's mapping point and the nonce are all read here.
	 */
	@Override
	public byte[] getIfdEphemeralPublicKeyData()
			throws GeneralSecurityException {
		// calculate Mapping data
		// H = X * Key_m
		// G = s*g + H
		// = Key_m * s + g * Nonce

		// X*Key_m
		ECPoint p = EcTools.opMultiply(getEcParameters().getCurve(),
				iccMappingPublicKey, getIfdMappingPrivateKey().getS());

		// s*g + P
		ECPoint g = getEcParameters().getGenerator();
		// Multiplies the base generator by the nonce, read as an unsigned integer.
		ECPoint npg = EcTools.opMultiply(getEcParameters().getCurve(), g,
				getNonceInteger());

		// q = nonce*g + s*X is the mapped generator. In the spec below, only the generator differs
		// from the base parameters.
		ECPoint q = EcTools.opAdd(getEcParameters().getCurve(), npg, p);

		// construct a new parameter spec based on the same curve as
		// mapping parameters
		ECParameterSpec params = new ECParameterSpec(getEcParameters()
				.getCurve(), q, getEcParameters().getOrder(),
				getEcParameters().getCofactor());

		// y*g
		if (ifdEphemeralKeyPair == null) {
			// The ephemeral pair is generated over q only on the first call. Later calls reuse it
			// even if the nonce or the card's mapping key has changed since.
			ifdEphemeralKeyPair = EcdhTools.generateKeyPair(params);
			Log.trace("ephemeral key pair created, PK {}", ifdEphemeralKeyPair.getPublic()); //$NON-NLS-1$
		}

		// encode the public point uncompressed
		ECPublicKey pk = (ECPublicKey) ifdEphemeralKeyPair.getPublic();
		// Encoded against the base curve, which q shares.
		return EcTools.encodeECPointX9Uncompressed(getEcParameters()
				.getCurve(), pk.getW());
	}

	/**
	 * Requires the ephemeral pair to exist; see getIfdEphemeralPrivateKey.
	 */
	public ECPoint getIfdEphemeralPublicKeyPoint() {
		return getIfdEphemeralPublicKey().getW();
	}

	/**
	 * Returns the key pair created in
	 * {@link #getIfdMappingPublicKeyData()}.
	 * <p>
	 * y and y * g
	 * 
	 * @return the key pair created in {@link #getIfdMappingPublicKeyData()}.
	 */
	protected KeyPair getIfdMappingKeyPair() {
		return ifdMappingKeyPair;
	}

	/**
	 * Returns the private key of key pair created in
	 * {@link #getIfdMappingPublicKeyData()}.
	 * <p>
	 * y
	 * 
	 * @return the private key of key created in
	 *         {@link #getIfdMappingPublicKeyData()}.
	 */
	protected ECPrivateKey getIfdMappingPrivateKey() {
		// Throws NullPointerException until getIfdMappingPublicKeyData or setIfdMappingKeyPair has
		// set the pair.
		return (ECPrivateKey) ifdMappingKeyPair.getPrivate();
	}

	/**
	 * Returns the public key of key pair created in
	 * {@link #getIfdMappingPublicKeyData()}.
	 * <p>
	 * y * g
	 * 
	 * @return the public key of key pair created in
	 *         {@link #getIfdMappingPublicKeyData()}.
	 */
	protected ECPublicKey getIfdMappingPublicKey() {
		return (ECPublicKey) ifdMappingKeyPair.getPublic();
	}

	@Override
	public byte[] getIfdMappingPublicKeyData()
			throws GeneralSecurityException {
		// Generated over the base generator, once. This must run before
		// getIfdEphemeralPublicKeyData, which uses the private half.
		if (ifdMappingKeyPair == null) {
			ifdMappingKeyPair = EcdhTools.generateKeyPair(getEcParameters());
		}
		// encode the public point uncompressed
		ECPublicKey pk = getIfdMappingPublicKey();
		return EcTools.encodeECPointX9Uncompressed(getEcParameters()
				.getCurve(), pk.getW());
	}

	/**
	 * @return The shared secret as negotiated with the card.
	 */
	@Override
	public byte[] getSharedSecret() {
		// Shared point K = s' * ICC_key, where s' is the IFD ephemeral private key. Needs
		// setIccEphemeralPublicKey and the ephemeral pair first.
		ECPoint k = EcTools.opMultiply(getEcParameters().getCurve(),
				iccEphemeralPublicKey, getIfdEphemeralPrivateKey().getS());
		// Only the affine x coordinate of K, in the field's length, is returned as the secret.
		return EcTools.getCompressedPoint(getEcParameters().getCurve(), k);
	}

	/**
	 * Setter
	 * 
	 * @see #getIccEphemeralPublicKeyPoint()
	 */
	@Override
	public void setIccEphemeralPublicKey(byte[] data) {
		// Expects the X9.62 uncompressed point encoding, the same form this class sends.
		this.iccEphemeralPublicKey = EcTools.decodeECPointX9Uncompressed(data);
	}

	@Override
	public void setIccMappingPublicKey(byte[] data) {
		this.iccMappingPublicKey = EcTools.decodeECPointX9Uncompressed(data);
	}

	/**
	 * Setter
	 * 
	 * @param ifdEphemeralKeyPair
	 *            the key pair created in
	 *            {@link #getIfdEphemeralPublicKeyData()}.
	 */
	protected void setIfdEphemeralKeyPair(KeyPair ifdEphemeralKeyPair) {
		// Setting a pair beforehand makes getIfdEphemeralPublicKeyData use it instead of
		// generating one.
		this.ifdEphemeralKeyPair = ifdEphemeralKeyPair;
	}

	/**
	 * Setter
	 * 
	 * @param ifdMappingKeyPair
	 *            the key pair created in
	 *            {@link #getIfdMappingPublicKeyData()}.
	 */
	protected void setIfdMappingKeyPair(KeyPair ifdMappingKeyPair) {
		// Setting a pair beforehand makes getIfdMappingPublicKeyData use it instead of generating
		// one.
		this.ifdMappingKeyPair = ifdMappingKeyPair;
	}
}
