package de.obvara.security.nfc.ndef;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An NDEF message (NFC Forum NDEF 1.0): its records, parsed from the bytes up to the record
 * with the message end flag.
 */
public class NdefMessage {

	private final List<NdefRecord> records = new ArrayList<>();

	/**
	 * @throws IOException
	 *             if the bytes end before the message does
	 */
	public NdefMessage(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int header;
		do {
			header = in.readUnsignedByte();
			int typeLength = in.readUnsignedByte();
			// short record: one length byte, else four
			int payloadLength = (header & 0x10) != 0 ? in.readUnsignedByte() : in.readInt();
			int idLength = (header & 0x08) != 0 ? in.readUnsignedByte() : 0;
			byte[] type = in.readNBytes(typeLength);
			in.skipNBytes(idLength);
			byte[] payload = in.readNBytes(payloadLength);
			if (payload.length < payloadLength) {
				throw new IOException("NDEF record truncated"); //$NON-NLS-1$
			}
			records.add(new NdefRecord(header & 0x07, type, payload));
		} while ((header & 0x40) == 0);
	}

	public List<NdefRecord> getRecords() {
		return records;
	}

	@Override
	public String toString() {
		return "NDEF message " + records; //$NON-NLS-1$
	}

}
