package de.obvara.security.nfc.mifare.classic;

import de.obvara.security.nfc.common.NfcCardApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The blocks of a MIFARE Classic tag through the storage card commands of a contactless PC/SC
 * reader: a key is loaded into the reader, a sector is authenticated with it, then its blocks
 * are read.
 */
public class MifareClassicApp extends NfcCardApplication {

	/**
	 * Authenticate the sector of block <code>block</code> with the key A loaded at
	 * <code>keyNumber</code>.
	 */
	public void authenticateA(int block, int keyNumber) throws CardApplicationException {
		basicAuthenticate(block, keyNumber, MifareClassicKey.TYPE_A);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return MifareClassicApp.class;
	}

	/**
	 * Load the 6 byte <code>key</code> into the reader at <code>keyNumber</code>.
	 */
	public void loadKey(int keyNumber, byte[] key) throws CardApplicationException {
		basicLoadKey(keyNumber, key);
	}

	/**
	 * The 16 bytes of block <code>block</code> of the authenticated sector.
	 */
	public byte[] readBlock(int block) throws CardApplicationException {
		return basicReadBlock(block);
	}

}
