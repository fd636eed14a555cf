/*
 * ISO MSE command adapted for these cards: restore uses code 0x03, and set always uses 0x01
 * whatever the crt flag says.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdManageSecurityEnvironment;

public class CmdManageSecurityEnvironment extends
		ISOCmdManageSecurityEnvironment {
	public static final int CARDOS_RESTORE = 0x03;

	public CmdManageSecurityEnvironment() {
		super();
	}

	@Override
	protected int getRestoreCode() {
		return CARDOS_RESTORE;
	}

	@Override
	public int getSetCode(boolean crt) {
		// never crt
		return 0x01;
	}
}
