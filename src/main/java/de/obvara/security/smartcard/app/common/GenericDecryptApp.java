/*
 * Decrypts with the card's private key. basicDecrypt picks a mechanism, sets it and the
 * certificate's key reference with MSE SET, then dispatches on the algorithm name and the
 * mechanism's operation. Only the CT operation reaches the card. For RSA the ciphertext goes to
 * PSO decipher and its output passes through createPSOOutput; for EC the input is a public key,
 * which is re-encoded as an uncompressed point before PSO decipher. The DST and AT operations end
 * in CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GenericDecryptApp extends AbstractDecryptApp {

	@Override
	protected byte[] basicDecrypt(byte[] input) throws CardApplicationException {
		IMechanism m = detectMechanism();
		if (m == null) {
			throw new CardApplicationException("no mechanism found");
		}
		cmdMseSetTemplate(m, getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		byte[] result;
		if ("RSA".equals(encryptionAlgorithmName)) {
			result = basicDecryptRsa(input, m);
		} else if ("ECDSA".equals(encryptionAlgorithmName)) {
			result = basicDecryptEcdsa(input, m);
		} else {
			throw new CardApplicationException("encryption algorithm "
					+ encryptionAlgorithmName + " not supported");
		}
		return result;
	}

	protected byte[] basicDecryptEcdsa(byte[] input, IMechanism m)
			throws CardApplicationException {
		if ("CT".equals(m.getOperation())) {
			return basicDecryptEcdsaCT(input, m);
		}
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicDecryptEcdsaCT(byte[] input, IMechanism m)
			throws CardApplicationException {
		try {
			KeyFactory kpgen = KeyFactory.getInstance("EC",
					BouncyCastleProvider.PROVIDER_NAME);
			// The input must be an X.509 SubjectPublicKeyInfo encoding of an EC public key; a
			// parse failure shows up as GeneralSecurityException and is rethrown with its message
			// only.
			KeySpec keyspec = new X509EncodedKeySpec(input);
			ECPublicKey pubKey = (ECPublicKey) kpgen.generatePublic(keyspec);
			ECPoint pub = pubKey.getW();
			// Only the point W is sent, in X9.62 uncompressed form over the key's curve, and the
			// card's response data is returned unchanged.
			byte[] derpub = EcTools.encodeECPointX9Uncompressed(pubKey
					.getParams().getCurve(), pub);
			ResponseAPDU r = cmdPsoDecipher(derpub, 0, 0);
			return r.getData();
		} catch (GeneralSecurityException e) {
			throw new CardApplicationException(e.getMessage());
		}
	}

	protected byte[] basicDecryptRsa(byte[] input, IMechanism m)
			throws CardApplicationException {
		if ("DST".equals(m.getOperation())) {
			// For DST and AT the helper throws, so control never reaches the shared throw below;
			// only CT returns a result.
			basicDecryptRsaDST(m);
		} else if ("AT".equals(m.getOperation())) {
			basicDecryptRsaAT(m);
		} else if ("CT".equals(m.getOperation())) {
			return basicDecryptRsaCT(input, m);
		}
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected void basicDecryptRsaAT(IMechanism m)
			throws CardApplicationException {
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	protected byte[] basicDecryptRsaCT(byte[] input, IMechanism m)
			throws CardApplicationException {
		ResponseAPDU rApdu = cmdPsoDecipher(input, 0, 0);
		return createPSOOutput(rApdu.getData(), m);
	}

	protected void basicDecryptRsaDST(IMechanism m)
			throws CardApplicationException {
		throw new CardApplicationException("mechanism " + m.getOperation()
				+ " not supported");
	}

	@Override
	protected String[] getMechanismPrecedence() {
		return new String[] { "CT", "DST" };
	}

}
