/*
 * Signs for the qualified signature application, which accepts only the DST operation. basicSign
 * sets the mechanism and the certificate's key reference with MSE SET. For RSA it sends
 * createPSOInput's result to PSO compute digital signature. For ECDSA it sends the parsed digest,
 * cut to the key size in bytes, and DER-encodes the response. initialize reads a restriction count
 * from the card product after the inherited setup.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import jakarta.annotation.PostConstruct;

import java.util.Arrays;

public class GenericQSignApp extends AbstractSignApp implements
		IQSignApplication {

	@Override
	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		IMechanism m = detectMechanism();
		if (m == null) {
			throw new CardApplicationException("no mechanism found for "
					+ getHashAlgorithmName());
		}
		cmdMseSetTemplate(m, getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		byte[] result;
		if ("RSA".equals(encryptionAlgorithmName)) {
			result = basicSignRsa(input, m);
		} else if ("ECDSA".equals(encryptionAlgorithmName)) {
			result = basicSignEcdsa(input, m);
		} else {
			throw new CardApplicationException("encryption algorithm "
					+ encryptionAlgorithmName + " not supported");
		}
		return result;
	}

	protected byte[] basicSignEcdsa(byte[] input, IMechanism m)
			throws CardApplicationException {
		if ("DST".equals(m.getOperation())) {
			return basicSignEcdsaDST(input, m);
		}
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicSignEcdsaDST(byte[] input, IMechanism m)
			throws CardApplicationException {
		// Unlike the authenticate app, the digest is first extracted from the input; a 384-bit key
		// gives keyLength 48, so a 64-byte digest keeps its first 48 bytes.
		byte[] data = parseDigest(input).getBytes();
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		if (data.length > keyLength) {
			data = Arrays.copyOf(data, keyLength);
		}
		ResponseAPDU rApdu = cmdPsoComputeDigitalSignature(data);
		return EcdsaTools.encodeDerSigValue(rApdu.getData(),
				getCardHolderCertificate().getPublicKey());
	}

	protected byte[] basicSignRsa(byte[] input, IMechanism m)
			throws CardApplicationException {
		if ("DST".equals(m.getOperation())) {
			return basicSignRsaDST(input, m);
		} 
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicSignRsaDST(byte[] input, IMechanism m)
			throws CardApplicationException {
		ResponseAPDU rApdu = cmdPsoComputeDigitalSignature(createPSOInput(
				input, m));
		return rApdu.getData();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		// Returns IQSignApplication as the card application type, matching the interface this
		// class implements.
		return IQSignApplication.class;
	}

	@Override
	protected String[] getMechanismPrecedence() {
		return new String[] { "DST" };
	}

	@Override
	@PostConstruct
    public void initialize() throws CardApplicationException {
		// The inherited setup runs before the restriction count is read from the card product over
		// the card connection.
		super.initialize();
		setRestrictionCount(getCardProduct().getQSigRestriction(
				getCardConnection()));
	}

}
