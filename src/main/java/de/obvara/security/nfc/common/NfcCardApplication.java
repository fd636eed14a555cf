/*
 * Base for NFC card applications that wraps reader commands, each sent through the inherited cmd
 * with class byte 0xff: loading a key into a reader location, authenticating, reading a block and
 * fetching the UID. Subclasses get a prompt-code prefix from their own class name.
 */
package de.obvara.security.nfc.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.reflect.ClassTools;

public abstract class NfcCardApplication extends CardApplicationAdapter {

	protected void basicAuthenticate(int sector, int keyNumber, int keyType)
			throws CardApplicationException {
		// Each int is narrowed with a byte cast, so only its low eight bits reach the card; a
		// keyType of 0x160 would send 0x60.
		cmd(0xff, 0x86, 0x00, 0x00,
				new byte[] { 0x01, 0x00, (byte) sector, (byte) keyType,
						(byte) keyNumber }, -1);
	}

	protected void basicLoadKey(int location, byte[] key)
			throws CardApplicationException {
		cmd(0xff, 0x82, 0x00, location, key, -1);
	}

	protected byte[] basicReadBlock(int blockNumber)
			throws CardApplicationException {
		return cmd(0xff, 0xb0, 0x00, (byte) blockNumber, null, 0).getData();
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	public int getMaxTransceiveLengthInternal() {
		return -1;
	}

	public byte[] getUid() throws CardApplicationException {
		return cmd(0xff, 0xca, 0x00, 0x00, null, 0).getData();
	}

	protected byte[] transmit(byte[] frame, boolean m)
			throws CardApplicationException {
		return new byte[] {};
	}

}
