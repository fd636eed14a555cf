/*
 * readNdefMessages lends this application's card product and connection to a MifareClassicApp,
 * reads the directory, and joins the data blocks of every sector listed under AID_NDEF into one
 * buffer. That buffer is then walked as a stream of tag-length-value records until a terminator or
 * the end of data.
 */
package de.obvara.security.nfc.mifare;

import de.obvara.security.nfc.common.NfcCardApplication;
import de.obvara.security.nfc.mifare.classic.MifareClassicApp;
import de.obvara.security.nfc.mifare.classic.MifareClassicKey;
import de.obvara.security.nfc.ndef.NdefMessage;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads NDEF messages from the sectors of a Mifare Classic card that the
 * application directory assigns to NDEF.
 */
public final class MifareNdefApp extends NfcCardApplication {

	/**
	 * Matched against the whole 16-bit entry: function cluster 0xe1 with application code 0x03.
	 */
	public static final int AID_NDEF = 0xe103;

	public static final byte[] KEY_NFC = MifareClassicKey.NFC;

	private static final int TAG_NULL = 0x00;

	private static final int TAG_NDEF = 0x03;

	private static final int TAG_PROPRIETARY = 0xfd;

	private static final int TAG_TERMINATOR = 0xfe;

	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return MifareNdefApp.class;
	}

	/**
	 * @return A list of NDEF messages as found in the card
	 * 
	 * @throws CardApplicationException
	 */
	public NdefMessage[] readNdefMessages() throws CardApplicationException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		MifareClassicApp classicApp = new MifareClassicApp();
		classicApp.setCardProduct(getCardProduct());
		classicApp.setCardConnection(getCardConnection());
		ApplicationDirectory ad = ApplicationDirectory.create(classicApp);
		ApplicationIdentifier[] aids = ad.lookupApplicationIdentifiers(AID_NDEF);
		// Must follow ApplicationDirectory.create, which loads its own key into the same location
		// 96 (0x60); loading earlier would be overwritten.
		classicApp.loadKey(0x60, KEY_NFC);
		for (int i = 0; i < aids.length; i++) {
			int sectorNo = aids[i].getSector();
			// Sector 2 authenticates at block 8 and reads blocks 8, 9 and 10, leaving out block
			// 11, the fourth block of the sector.
			classicApp.authenticateA(sectorNo * 4, 0x60);
			for (int blockNo = sectorNo * 4; blockNo < sectorNo * 4 + 3; blockNo++) {
				byte[] b = classicApp.readBlock(blockNo);
				try {
					baos.write(b);
				} catch (IOException e) {
					throw CardApplicationException.create(e);
				}
			}
		}

		List<NdefMessage> result = new ArrayList<NdefMessage>();

		byte[] content = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(content);
		int tag = bais.read();
		while (tag != -1) {
			switch (tag) {
			case TAG_NULL: {
				// ignore
				break;
			}
			case TAG_NDEF: {
				// Interpret as NDEF message
				int len = bais.read();
				if (len == 0xff) {
					// A 0xff length byte is followed by a two-byte big-endian length: ff 01 2c
					// gives 300.
					len = (bais.read() << 8) + bais.read();
				} else if (len == -1) {
					throw new CardApplicationException("unexpected end of input");
				}
				byte[] value = new byte[len];
				int offset = 0;
				// read may return fewer bytes than asked, so this loops until the value is full;
				// reaching end of data first means a truncated record.
				while (offset < len) {
					int count = bais.read(value, offset, len - offset);
					if (count == -1) {
						throw new CardApplicationException(
								"unexpected end of input");
					}
					offset += count;
				}
				try {
					NdefMessage msg = new NdefMessage(value);
					result.add(msg);
					Log.log(
							Level.TRACE,
							msg.toString());
				} catch (IOException e) {
					throw CardApplicationException.create(e);
				}
				break;
			}
			case TAG_PROPRIETARY:
			default: {
				// Skip the value of a proprietary or unknown TLV
				int len = bais.read();
				// At end of data len is -1, skip(-1) skips nothing, and the next read returns -1
				// and ends the loop.
				bais.skip(len == 0xff ? (bais.read() << 8) + bais.read() : len);
				break;
			}
			case TAG_TERMINATOR: {
				// Stop Parsing and Return
				bais = null;
				tag = -1;
				break;
			}
			}
			if (bais != null) {
				tag = bais.read();
			}
		}
		return result.toArray(new NdefMessage[result.size()]);
	}
}
