/*
 * Signs with the card's authentication key. basicSign finds a mechanism, selects it and the
 * certificate's private key reference with MSE SET, then picks an RSA or ECDSA path by the
 * algorithm name and the mechanism's operation. Each path sends one card command (internal
 * authenticate, PSO compute digital signature or PSO decipher) and returns its response data.
 * ECDSA responses are first converted by EcdsaTools.encodeDerSigValue. The certificate's key bit
 * size sets the input truncation, the expected response length and the padding length.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

import org.bouncycastle.util.Arrays;

public class GenericAuthenticateApp extends AbstractAuthenticateApp {

	@Override
	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		IMechanism m = detectMechanism();
		if (m == null) {
			throw new CardApplicationException("no mechanism found");
		}
		// The template must be set before the signing command, because the command that follows
		// works with the key and mechanism selected here.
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
		} else if ("AT".equals(m.getOperation())) {
			return basicSignEcdsaAT(input, m);
		}
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicSignEcdsaAT(byte[] input, IMechanism m)
			throws CardApplicationException {
		// Cuts the input to the key size in bytes: a 256-bit key gives keyLength 32, so a 48-byte
		// input keeps its first 32 bytes, while shorter input passes unchanged; Le is then sent as
		// 0.
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		if (input.length > keyLength) {
			input = Arrays.copyOf(input, keyLength);
		}
		ResponseAPDU rApdu = cmdInternalAuthenticate(input, 0);
		return EcdsaTools.encodeDerSigValue(rApdu.getData(),
				getCardHolderCertificate().getPublicKey());
	}

	protected byte[] basicSignEcdsaDST(byte[] input, IMechanism m)
			throws CardApplicationException {
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		if (input.length > keyLength) {
			input = Arrays.copyOf(input, keyLength);
		}
		ResponseAPDU rApdu = cmdPsoComputeDigitalSignature(input);
		return EcdsaTools.encodeDerSigValue(rApdu.getData(),
				getCardHolderCertificate().getPublicKey());
	}

	protected byte[] basicSignRsa(byte[] input, IMechanism m)
			throws CardApplicationException {
		if ("DST".equals(m.getOperation())) {
			return basicSignRsaDST(input, m);
		} else if ("AT".equals(m.getOperation())) {
			return basicSignRsaAT(input, m);
		} else if ("CT".equals(m.getOperation())) {
			return basigSignRsaCT(input, m);
		}
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicSignRsaAT(byte[] input, IMechanism m)
			throws CardApplicationException {
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		// Le is the key size in bytes, so a 2048-bit key asks for 256 bytes, the length of an RSA
		// signature for that modulus.
		ResponseAPDU rApdu = cmdInternalAuthenticate(input, keyLength);
		return rApdu.getData();
	}

	protected byte[] basicSignRsaDST(byte[] input, IMechanism m)
			throws CardApplicationException {
		ResponseAPDU rApdu = cmdPsoComputeDigitalSignature(input);
		return rApdu.getData();
	}

	protected byte[] basigSignRsaCT(byte[] input, IMechanism m)
			throws CardApplicationException {
		// Pads the input with PKCS#1 type 1 to the full modulus length and sends it through PSO
		// decipher, so the card's raw private-key operation on the padded block yields the
		// signature.
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		byte[] data;
		try {
			data = encoding.encode(input);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
		ResponseAPDU rApdu = cmdPsoDecipher(data, 0, 0);
		return rApdu.getData();
	}

	/**
	 * Lists the operations AT, DST and CT, the same names that the RSA dispatch accepts.
	 */
	@Override
	protected String[] getMechanismPrecedence() {
		return new String[] { "AT", "DST", "CT" };
	}

}
