/*
 * Builds the proprietary signature request over a hash the caller has already computed. createSign
 * uses class 0x80 and instruction 0x68, with the key id and algorithm id as parameters and the
 * hash as data.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

/**
 * proprietary command to create a signature over a message digest
 * 
 */
public class JcopCmdSign extends AbstractCmd {

	public static final int INS = 0x68;

	public RequestAPDU createSign(int keyId, int algorithmId, byte[] hashValue) {
		// Unlike decipher, this passes an extra 0 and true to the RequestAPDU constructor.
		RequestAPDU requestAPDU = new RequestAPDU(getCla(), INS, keyId,
				algorithmId, hashValue, 0, true);
		return requestAPDU;
	}

	@Override
	public int getCla() {
		return 0x80;
	}

	@Override
	public Class getCommandType() {
		return JcopCmdSign.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
}
