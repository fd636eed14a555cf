package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.Security;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Base of the decrypt applications.
 */
public abstract class AbstractDecryptApp extends CardApplicationAdapter implements IDecryptApplication {

	static {
		// the EC public keys of the other party are read with BouncyCastle
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	protected AbstractDecryptApp() {
		super();
	}

	/**
	 * Decipher with the card; the PIN is verified.
	 */
	protected abstract byte[] basicDecrypt(byte[] input) throws CardApplicationException;

	/**
	 * The plain data from the output of PSO DECIPHER with an RSA key: as it is if the card
	 * removes the padding, else the data of the PKCS#1 type 2 block.
	 */
	protected byte[] createPSOOutput(byte[] output, IMechanism mechanism) throws CardApplicationException {
		if (mechanism.isPadding()) {
			return output;
		}
		int end = 2;
		while (end < output.length && output[end] != 0) {
			end++;
		}
		// 00 02, at least 8 padding bytes, 00
		if (output.length < 11 || output[0] != 0 || output[1] != 2 || end < 10 || end == output.length) {
			throw new CardApplicationException("no PKCS#1 encryption block"); //$NON-NLS-1$
		}
		return Arrays.copyOfRange(output, end + 1, output.length);
	}

	@Override
	public synchronized byte[] decrypt(byte[] input) throws CardApplicationException {
		authenticate();
		return basicDecrypt(input);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

	@Override
	protected abstract String[] getMechanismPrecedence();

}
