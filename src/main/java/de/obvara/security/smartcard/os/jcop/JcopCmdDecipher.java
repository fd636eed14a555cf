/*
 * Builds the proprietary decipher request. createDecipher uses class 0x80 and instruction 0x62,
 * puts the key id and algorithm id in the two parameter positions, and sends the ciphertext as
 * data.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * proprietary command to decipher data
 * 
 */
public class JcopCmdDecipher extends AbstractCmd {

	public static final int INS = 0x62;

	/**
	 * The key and algorithm ids are not range-checked.
	 */
	public RequestAPDU createDecipher(int keyId, int algorithmId,
			byte[] encrypted) {
		RequestAPDU requestAPDU = new RequestAPDU(getCla(), INS, keyId,
				algorithmId, encrypted, false);
		return requestAPDU;
	}

	@Override
	public int getCla() {
		return 0x80;
	}

	@Override
	public Class getCommandType() {
		return JcopCmdDecipher.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
}
