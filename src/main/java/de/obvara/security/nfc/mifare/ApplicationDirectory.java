/*
 * Reads the directory kept in sector 0 of a Mifare Classic card and lets callers find the sectors
 * assigned to a given 16-bit code. create loads KEY_A into reader location 96, authenticates
 * sector 0, checks the general purpose byte taken from block 3, then turns blocks 1 and 2 into
 * fifteen ApplicationIdentifier entries, one per sector 1 to 15. The resulting object keeps those
 * entries in sector order along with the info byte and the general purpose byte.
 */
package de.obvara.security.nfc.mifare;

import de.obvara.security.nfc.mifare.classic.MifareClassicApp;
import de.obvara.security.nfc.mifare.classic.MifareClassicKey;
import de.obvara.security.nfc.mifare.classic.MifareClassicToken;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationDirectory {

	public static final byte[] KEY_A = MifareClassicKey.AD;

	public static int VERSION_1 = 1;

	public static int TYPE_1 = 1;
	public static int TYPE_2 = 2;
	public static int TYPE_3 = 3;

	public static ApplicationDirectory create(MifareClassicApp app)
			throws CardApplicationException {
		// Any failure while loading the key or authenticating becomes the same "MAD not available"
		// exception, without the original cause.
		try {
			app.loadKey(96, KEY_A);
			app.authenticateA(0, 96);
		} catch (Exception e) {
			throw new CardApplicationException("MAD not available");
		}
		byte[] sector0block1 = app.readBlock(1);
		byte[] sector0block2 = app.readBlock(2);
		byte[] sector0block3 = app.readBlock(3);
		int gbp = MifareClassicToken.getGeneralPurposeByte(sector0block3);
		if (!isDirectoryAvailable(gbp)) {
			throw new CardApplicationException("MAD not available");
		}
		// Example: gpb 0xc1 has bit 0x80 set and low bits 01, so it passes both checks; gpb 0x41
		// fails the first check and 0xc2 the second.
		if (getVersion(gbp) != VERSION_1) {
			throw new CardApplicationException(
					"MAD not supported or not available");
		}
		ApplicationDirectory ad = new ApplicationDirectory();
		// Sectors 1 to 7 come from block 1 and 8 to 15 from block 2, because create indexes bytes
		// 2*sector%16; bytes 0 and 1 of block 1 are left for the check value and the info byte.
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 1));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 2));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 3));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 4));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 5));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 6));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block1, 7));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 8));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 9));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 10));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 11));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 12));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 13));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 14));
		ad.addIdentifier(ApplicationIdentifier.create(sector0block2, 15));
		// The byte is widened with sign extension, so values from 0x80 up are stored as negative
		// ints.
		ad.setInfo(sector0block1[1]);
		ad.setGpb(gbp);
		ad.validate(sector0block1[0]);
		return ad;
	}

	public static int getVersion(int gpb) {
		return gpb & 3;
	}

	public static boolean isDirectoryAvailable(int gpb) {
		return (gpb & 0x80) != 0;
	}

	public static boolean isMultiApplication(int gpb) {
		return (gpb & 0x40) != 0;
	}

	/** A field defining optional additional management information
	 */
	private int info;

	private int gpb;

	private List<ApplicationIdentifier> identifiers = new ArrayList<ApplicationIdentifier>();

	public ApplicationDirectory() {
		super();
	}

	protected void addIdentifier(ApplicationIdentifier identifier) {
		identifiers.add(identifier);
	}

	public CardPublisher getCardPublisher() {
		return null;
	}

	protected int getCRC() {
		return 0;
	}

	public int getGpb() {
		return gpb;
	}

	public int getInfo() {
		return info;
	}

	/**
	 * Compares the full 16-bit code, so several sectors can match and all are returned in sector
	 * order; no match gives an empty array.
	 */
	public ApplicationIdentifier[] lookupApplicationIdentifiers(int aid) {
		List<ApplicationIdentifier> result = new ArrayList<ApplicationIdentifier>();
		for (Iterator<ApplicationIdentifier> iter = identifiers.iterator(); iter
				.hasNext();) {
			ApplicationIdentifier identifier = (ApplicationIdentifier) iter
					.next();
			if (identifier.getCode() == aid) {
				result.add(identifier);
			}
		}
		return result.toArray(new ApplicationIdentifier[result.size()]);
	}

	protected void read(MifareClassicApp app) {
	}

	public void setGpb(int gpv) {
		this.gpb = gpv;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("Mifare Application Directory\n");
		result.append(" version:");
		result.append(getVersion(getGpb()));
		result.append("\n");
		for (Iterator iter = identifiers.iterator(); iter.hasNext();) {
			ApplicationIdentifier element = (ApplicationIdentifier) iter.next();
			result.append(" application ");
			result.append(element.getSector());
			result.append(" ");
			result.append(element.toString());
			result.append("\n");
		}
		return result.toString();
	}

	protected void validate(byte crc) {
	}

	public void write(MifareClassicApp app) {
	}

}
