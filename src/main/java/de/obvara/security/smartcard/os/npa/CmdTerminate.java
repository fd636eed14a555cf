/*
 * Terminate command for the nPA set, registered under the ICmdTerminate type. One factory
 * terminates a PIN by reference; the other terminates a key through a tagged data field.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;

public class CmdTerminate extends AbstractCmd implements ICmdTerminate {
	public static final int INS = 0xE6;

	public static final int TERMINATE_PIN = 0x10;
	
	public static final int TERMINATE_KEY = 0x21;

	@Override
	public Class getCommandType() {
		return ICmdTerminate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
	
	public RequestAPDU createTerminatePin(int keyId) {
		// TERMINATE_PIN takes the first parameter position, and keyId is sent as given.
		return new RequestAPDU(getCla(), getIns(), TERMINATE_PIN, keyId);
	}
	
	public RequestAPDU createTerminateKey(int keyId) {
		// The data field nests tag 84 with length 1 and the key id inside tag B6 with length 3;
		// the cast keeps only the low byte of keyId.
		byte[] dataField = new byte[]{(byte) 0xb6, 0x03, (byte) 0x84, 0x01, (byte) keyId};
		return new RequestAPDU(getCla(), getIns(), TERMINATE_KEY, 0x00, dataField, false);
	}
	
}
