/*
 * Builds a proprietary-class APDU that increases a file value by one data byte;
 * markPinsAsInitialized selects the state EF first, then sends it with SFI 0 and value 1.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;

public class CmdIncrease extends AbstractCmd {
	public static final int CLA = 0x80;

	public static final int INS = 0x32;

	public CmdIncrease() {
		super();
	}

	public RequestAPDU create(int sfi, int value) {
		if (sfi != 0) {
			// A non-zero SFI goes into the upper five bits of P2, e.g. SFI 3 gives 0x18; SFI 0
			// keeps P2 zero.
			sfi = (sfi << 3) & 0xFF;
		}
		return new RequestAPDU(getCla(), getIns(), 0, sfi,
				new byte[] { (byte) (value & 0xFF) }, false);
	}

	@Override
	public int getCla() {
		return CLA;
	}

	@Override
	public Class getCommandType() {
		return CmdIncrease.class;
	}

	@Override
	public int getIns() {
		return INS;
	}
}
