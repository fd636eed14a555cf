package de.obvara.security.smartcard.app.common;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Base of the sign applications. After as many signatures as the restriction count (if it is
 * positive) the PIN must be verified again.
 */
public abstract class AbstractSignApp extends CardApplicationAdapter implements ISignApplication {

	private int signatureCount;

	private String hashAlgorithmName;

	protected AbstractSignApp() {
		super();
	}

	/**
	 * Sign with the card; the PIN is verified.
	 */
	protected abstract byte[] basicSign(byte[] input) throws CardApplicationException;

	/**
	 * The data for PSO COMPUTE DIGITAL SIGNATURE with an RSA key: the DigestInfo of the digest,
	 * padded (PKCS#1 type 1) to the key size if the card does not pad.
	 */
	protected byte[] createPSOInput(byte[] input, IMechanism mechanism) throws CardApplicationException {
		try {
			byte[] digestInfo = parseDigest(input).getEncoded();
			if (mechanism.isPadding()) {
				return digestInfo;
			}
			PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
			encoding.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
			return encoding.encode(digestInfo);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

	/**
	 * The algorithm of the digest signed last, null if it was none.
	 */
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	protected abstract String[] getMechanismPrecedence();

	/**
	 * The digest in <code>input</code>: a DigestInfo or a hash value.
	 */
	protected IDigest parseDigest(byte[] input) throws CardApplicationException {
		try {
			return DigestTools.createDigest(input);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public synchronized byte[] sign(byte[] input) throws CardApplicationException {
		try {
			hashAlgorithmName = DigestTools.createDigest(input).getAlgorithmName();
		} catch (IOException e) {
			hashAlgorithmName = null;
		}
		authenticate();
		byte[] signature = basicSign(input);
		signatureCount++;
		if (getRestrictionCount() > 0 && signatureCount >= getRestrictionCount()) {
			signatureCount = 0;
			getConnectionState().setVerifiedPinInfo(null);
		}
		return signature;
	}

}
