/*
 * Stand-in for a MIFARE Classic 1K tag with NFC Forum NDEF content on a contactless PC/SC
 * reader: it answers the storage card pseudo-APDUs of PC/SC part 3 the way the reader does for
 * the tag (FF CA get UID, FF 82 load key into the reader, FF 86 general authenticate of a
 * sector with key A or B, FF B0 read binary of a block of the authenticated sector). Sector 0
 * holds the MIFARE application directory (key A A0A1A2A3A4A5), sectors 1 and 2 the NDEF message
 * (NFC key A D3F7D3F7D3F7), behind a proprietary TLV. It connects to vpcd instead of the card:
 *
 * Run: java -cp <classes>:<bcprov> de.obvara.stubs.card.MifareTag [host [port]]
 */
package de.obvara.stubs.card;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in MIFARE tag: its blocks and the authentication state.
 */
public class MifareTag implements VirtualCard.Chip {

	/**
	 * The URI of the NDEF message, after the "https://" the URI record abbreviates as 04.
	 */
	public static final String URI = "example.org/stand-in/mifare-classic-ndef-message-spanning-two-sectors";

	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : VirtualCard.DEFAULT_HOST;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : VirtualCard.DEFAULT_PORT;
		System.out.println("stand-in MIFARE tag connecting to vpcd at " + host + ":" + port);
		new VirtualCard(new MifareTag(), host, port).run();
	}

	/**
	 * MAD CRC: CRC-8 with polynomial 1D, preset C7.
	 */
	private static int crc(byte[] data) {
		int crc = 0xC7;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x1D) & 0xff : (crc << 1) & 0xff;
			}
		}
		return crc;
	}

	private static byte[] trailer(String keyA, String access) {
		return IsoCard.hex(keyA + access + "FFFFFFFFFFFF");
	}

	private final byte[][] blocks = new byte[64][16];

	/**
	 * The keys loaded into the reader by key number.
	 */
	private final Map<Integer, byte[]> keys = new HashMap<>();

	private int authenticatedSector = -1;

	public MifareTag() {
		blocks[0] = IsoCard.hex("04A1B2C3D4 08 0400 62636465666768 69");
		for (int sector = 0; sector < 16; sector++) {
			blocks[4 * sector + 3] = trailer("FFFFFFFFFFFF", "FF078069");
		}
		// sector 0: the directory, general purpose byte C1 (MAD version 1, multi-application)
		blocks[3] = trailer("A0A1A2A3A4A5", "787788C1");
		byte[] uri = ("\u0004" + URI).getBytes(StandardCharsets.US_ASCII);
		byte[] record = IsoCard.concat(new byte[] { (byte) 0xD1, 0x01, (byte) uri.length, 'U' }, uri);
		byte[] content = IsoCard.concat(IsoCard.hex("FD03 010203 03"), new byte[] { (byte) record.length }, record,
				new byte[] { (byte) 0xFE });
		byte[] directory = new byte[32];
		for (int sector = 1; sector <= 2; sector++) {
			// application 03E1 (NFC Forum, NDEF), low byte first
			directory[2 * sector] = 0x03;
			directory[2 * sector + 1] = (byte) 0xE1;
			blocks[4 * sector + 3] = trailer("D3F7D3F7D3F7", "7F078840");
			for (int block = 0; block < 3; block++) {
				int from = Math.min(content.length, ((sector - 1) * 3 + block) * 16);
				blocks[4 * sector + block] = Arrays.copyOf(Arrays.copyOfRange(content, from, Math.min(content.length,
						from + 16)), 16);
			}
		}
		directory[0] = (byte) crc(Arrays.copyOfRange(directory, 1, 32));
		blocks[1] = Arrays.copyOf(directory, 16);
		blocks[2] = Arrays.copyOfRange(directory, 16, 32);
	}

	/**
	 * The ATR a PC/SC reader makes for a storage card: RID A000000306, standard 03 (ISO 14443 A
	 * part 3), card name 0001 (MIFARE Classic 1K).
	 */
	@Override
	public byte[] getAtr() {
		byte[] atr = IsoCard.hex("3B8F8001804F0CA0000003060300010000000000");
		byte tck = 0;
		for (int i = 1; i < atr.length; i++) {
			tck ^= atr[i];
		}
		return IsoCard.concat(atr, new byte[] { tck });
	}

	@Override
	public synchronized byte[] process(byte[] apdu) {
		if (apdu.length < 5 || apdu[0] != (byte) 0xFF) {
			return IsoCard.hex("6E00");
		}
		int p2 = apdu[3] & 0xff;
		byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
		switch (apdu[1] & 0xff) {
		case 0xCA:
			return IsoCard.concat(Arrays.copyOf(blocks[0], 4), IsoCard.hex("9000"));
		case 0x82:
			if (data.length != 6) {
				return IsoCard.hex("6700");
			}
			keys.put(p2, data);
			return IsoCard.hex("9000");
		case 0x86:
			if (data.length != 5 || data[0] != 0x01 || (data[2] & 0xff) >= 64) {
				return IsoCard.hex("6A80");
			}
			int sector = (data[2] & 0xff) / 4;
			byte[] trailer = blocks[4 * sector + 3];
			byte[] key = keys.get(data[4] & 0xff);
			int offset = data[3] == 0x60 ? 0 : 10;
			authenticatedSector = key != null && Arrays.equals(key, Arrays.copyOfRange(trailer, offset, offset + 6)) ? sector
					: -1;
			return IsoCard.hex(authenticatedSector < 0 ? "6300" : "9000");
		case 0xB0:
			if (p2 >= 64 || p2 / 4 != authenticatedSector) {
				return IsoCard.hex("6982");
			}
			byte[] block = blocks[p2].clone();
			if (p2 % 4 == 3) {
				// key A is never read back
				Arrays.fill(block, 0, 6, (byte) 0);
			}
			return IsoCard.concat(block, IsoCard.hex("9000"));
		default:
			return IsoCard.hex("6D00");
		}
	}

	@Override
	public synchronized void reset() {
		authenticatedSector = -1;
		keys.clear();
	}
}
