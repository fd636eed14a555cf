/*
 * Holds the 16-bit directory entry of one sector, whose high byte is read as a function cluster
 * and low byte as an application code, and renders it as text through the FCC name table.
 */
package de.obvara.security.nfc.mifare;

import java.util.HashMap;
import java.util.Map;

public class ApplicationIdentifier {
	/**
	 * FCC is static and filled by the constructor, so it holds entries only after an instance
	 * exists, and each later instance puts the same pairs again.
	 */
	public static final Map<Integer, String> FCC = new HashMap<Integer, String>();

	public static ApplicationIdentifier create(byte[] block, int sectorNo) {
		// The entry is little-endian: for sector 3 it reads bytes 6 and 7, so block[6]=0x03 and
		// block[7]=0xe1 give 0xe103; the & 0xff masks stop negative bytes from sign-extending, and
		// the block needs at least 16 bytes.
		int code = ((block[2 * sectorNo % 16 + 1] & 0xff) << 8)
				+ (block[2 * sectorNo % 16] & 0xff);
		ApplicationIdentifier result = new ApplicationIdentifier();
		result.setCode(code);
		result.setSector(sectorNo);
		return result;
	}

	private int sector;
	private int code;

	public ApplicationIdentifier() {
		super();
		FCC.put(0x00, "card administration");
		FCC.put(0x01, "miscellaneous");
		FCC.put(0x02, "miscellaneous");
		FCC.put(0x03, "miscellaneous");
		FCC.put(0x04, "miscellaneous");
		FCC.put(0x05, "miscellaneous");
		FCC.put(0x06, "miscellaneous");
		FCC.put(0x07, "miscellaneous");
		FCC.put(0x08, "airlines");
		FCC.put(0x09, "ferry traffic");
		FCC.put(0x10, "railway services");
		FCC.put(0x12, "transport");
		FCC.put(0x18, "city traffic");
		FCC.put(0x19, "czech railway");
		FCC.put(0x20, "bus services");
		FCC.put(0x21, "multi modal transit");
		FCC.put(0x28, "taxi");
		FCC.put(0x30, "road toll");
		FCC.put(0x38, "company services");
		FCC.put(0x40, "city card services");
		FCC.put(0x47, "access control");
		FCC.put(0x48, "access control");
		FCC.put(0x49, "VIGIK");
		FCC.put(0x4a, "Ministry of Defence, Netherlands");
		FCC.put(0x4b, "Bosch Telecom");
		FCC.put(0x4c, "European Union");
		FCC.put(0x50, "ski ticketing");
		FCC.put(0x51, "access control");
		FCC.put(0x52, "access control");
		FCC.put(0x53, "access control");
		FCC.put(0x54, "access control");
		FCC.put(0x58, "academic services");
		FCC.put(0x60, "food");
		FCC.put(0x68, "non food trade");
		FCC.put(0x70, "hotel");
		FCC.put(0x75, "airport services");
		FCC.put(0x78, "car rental");
		FCC.put(0x79, "Dutch government");
		FCC.put(0x80, "administration services");
		FCC.put(0x88, "electronic purse");
		FCC.put(0x90, "television");
		FCC.put(0x91, "cruise ship");
		FCC.put(0x95, "IOPTA");
		FCC.put(0x97, "Metering");
		FCC.put(0x98, "telephone");
		FCC.put(0xa0, "health services");
		FCC.put(0xa8, "warehouse");
		FCC.put(0xb0, "electronic trade");
		FCC.put(0xb8, "banking");
		FCC.put(0xc0, "entertainment&sports");
		FCC.put(0xc8, "car parking");
		FCC.put(0xc9, "Fleet management");
		FCC.put(0xd0, "fuel, gasoline");
		FCC.put(0xd8, "info serivces");
		FCC.put(0xe0, "press");
		FCC.put(0xe1, "NFC");
		FCC.put(0xe8, "computer");
		FCC.put(0xf0, "mail");
		FCC.put(0xf8, "miscellaneous");
		FCC.put(0xf9, "miscellaneous");
		FCC.put(0xfa, "miscellaneous");
		FCC.put(0xfb, "miscellaneous");
		FCC.put(0xfc, "miscellaneous");
		FCC.put(0xfd, "miscellaneous");
		FCC.put(0xfe, "miscellaneous");
		FCC.put(0xff, "miscellaneous");
	}

	public int getApplicationCode() {
		return code & 0xff;
	}

	public int getCode() {
		return code;
	}

	public int getFunctionCluster() {
		return code >> 8;
	}

	public int getSector() {
		return sector;
	}

	/**
	 * Keeps the high byte and adds the new value unmasked, so applicationCode must be 0 to 255 or
	 * it spills into the cluster; setFunctionCluster likewise needs 0 to 255 to keep the code
	 * within 16 bits.
	 */
	public void setApplicationCode(int applicationCode) {
		code = (code & 0xff00) + applicationCode;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setFunctionCluster(int functionCluster) {
		code = (functionCluster << 8) + (code & 0xff);
	}

	public void setSector(int sector) {
		this.sector = sector;
	}

	@Override
	public String toString() {
		// For code 0xe103 this yields "NFC (225) - 3": the cluster is printed in decimal, the
		// application code in hex, and a cluster missing from FCC shows as "unknown".
		String fc = FCC.get(getFunctionCluster());
		if (fc == null) {
			fc = "unknown";
		}
		return fc + " (" + getFunctionCluster() + ") - "
				+ Integer.toHexString(getApplicationCode());
	}

}
