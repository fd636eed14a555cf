/*
 * Stand-in for the operating system of an ISO 7816-4 smartcard: it answers the command APDUs the
 * card layer sends, on the files, PINs and keys of CardContent. Commands: SELECT (P1 00 FID, 01,
 * 02, 03 parent, 04 AID, 08/09 path; P2 00 FCI, 04 FCP, 0C none), READ BINARY (offset or SFI),
 * VERIFY, CHANGE REFERENCE DATA, RESET RETRY COUNTER (PIN 01 "123456" with 3 tries, PUK 02
 * "12345678" with 10 tries; ASCII digits, trailing FF padding ignored; 63Cx, 6983 when blocked),
 * GET CHALLENGE, EXTERNAL AUTHENTICATE (the terminal's ECDSA signature, SHA-256, over the last
 * challenge; 6300 if wrong), MSE SET (CRT A4/B6/B8 with key reference 84 and algorithm 80) and RESTORE, PSO
 * COMPUTE DIGITAL SIGNATURE (RSA PKCS#1 v1.5 over the given DigestInfo, raw on a block as long as
 * the modulus; ECDSA over the given hash, plain r||s), PSO DECIPHER (RSA: raw, or PKCS#1 v1.5 unpadded with algorithm reference 02; EC:
 * ECDH with the given point), INTERNAL AUTHENTICATE (as signature), MSE SET AT (C1 A4) and
 * GENERAL AUTHENTICATE (chained) of PACE, after which the commands come in secure messaging (see
 * PaceCard). Key use needs the verified user PIN. The PIN state and the files outlive a reset;
 * the selection, the security environment, PACE and the verified state don't.
 * As a CardOS multicard ({@link #cardOs()}) it has a CardOS ATR, the files of CardContent(true), the
 * global PIN 01 and the QES PIN 81, both unset (6984) until CHANGE REFERENCE DATA (P1 01) sets them
 * once their transport PIN 02 or 82 ("12345") is verified, and it answers READ RECORD (P1 00 or
 * 01, P2 04) and the CardOS INCREASE (CLA 80, INS 32) on the current EF, a file of one record.
 */
package de.obvara.stubs.card;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

/**
 * The stand-in card: its state and the command handling.
 */
public class IsoCard implements VirtualCard.Chip {

	/**
	 * A DF (with children) or a transparent EF (with content).
	 */
	public static class CardFile {

		final CardFile parent;

		final int fid;

		final byte[] aid;

		final int sfi;

		final byte[] content;

		final List<CardFile> children = new ArrayList<>();

		/**
		 * @param content
		 *            null for a DF
		 */
		public CardFile(CardFile parent, int fid, byte[] aid, int sfi, byte[] content) {
			this.parent = parent;
			this.fid = fid;
			this.aid = aid;
			this.sfi = sfi;
			this.content = content;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		CardFile child(int childFid) {
			for (CardFile child : children) {
				if (child.fid == childFid) {
					return child;
				}
			}
			return null;
		}

		boolean isDf() {
			return content == null;
		}
	}

	/**
	 * A PIN or PUK with its retry counter.
	 */
	static class Pin {

		byte[] value;

		final int maxTries;

		int tries;

		boolean verified;

		/**
		 * The PIN whose verification lets CHANGE REFERENCE DATA set this unset PIN, null once set.
		 */
		Pin transport;

		Pin(String value, int maxTries) {
			this.value = value.getBytes();
			this.maxTries = maxTries;
			this.tries = maxTries;
		}
	}

	/**
	 * An error status word.
	 */
	static class StatusException extends Exception {

		private static final long serialVersionUID = 1L;

		final int sw;

		StatusException(int sw) {
			super(Integer.toHexString(sw));
			this.sw = sw;
		}
	}

	public static final String USER_PIN = "123456";

	public static final String PUK = "12345678";

	public static final int USER_PIN_REFERENCE = 0x01;

	public static final int PUK_REFERENCE = 0x02;

	public static final String TRANSPORT_PIN = "12345";

	/**
	 * The stored length of a PIN block (the PIN padded with FF).
	 */
	private static final int PIN_BLOCK = 8;

	private static final int CRT_AT = 0xA4;

	private static final int CRT_DST = 0xB6;

	private static final int CRT_CT = 0xB8;

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	static byte[] hex(String hex) {
		String digits = hex.replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	/**
	 * A BER-TLV with a one or two byte tag and a length below 65536.
	 */
	static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			out.write(tag >> 8);
		}
		out.write(tag);
		if (value.length < 0x80) {
			out.write(value.length);
		} else if (value.length < 0x100) {
			out.write(0x81);
			out.write(value.length);
		} else {
			out.write(0x82);
			out.write(value.length >> 8);
			out.write(value.length);
		}
		out.writeBytes(value);
		return out.toByteArray();
	}

	private final CardContent content;

	private final byte[] atr;

	private final Map<Integer, Pin> pins = new HashMap<>();

	private final SecureRandom random = new SecureRandom();

	private final PaceCard pace = new PaceCard();

	private CardFile currentDf;

	private CardFile currentEf;

	/**
	 * The last challenge, null if none is pending.
	 */
	private byte[] challenge;

	/**
	 * The key reference and algorithm reference (-1 if none) set by MSE per CRT tag.
	 */
	private final Map<Integer, int[]> environment = new HashMap<>();

	public IsoCard() throws Exception {
		this(new CardContent());
	}

	public IsoCard(CardContent content) {
		// T=1 only: TD1 81, TD2 31 with TA3 FE (IFSC), TB3 45; historical bytes: category 80,
		// card service data 31 C0, card capabilities 73 C0 01 40 (extended length); then TCK
		this(content, "3B87 8131 FE45 8031 C073 C001 4000");
		pins.put(USER_PIN_REFERENCE, new Pin(USER_PIN, 3));
		pins.put(PUK_REFERENCE, new Pin(PUK, 10));
	}

	private IsoCard(CardContent content, String atrWithTck) {
		this.content = content;
		byte[] bytes = hex(atrWithTck);
		for (int i = 1; i < bytes.length - 1; i++) {
			bytes[bytes.length - 1] ^= bytes[i];
		}
		this.atr = bytes;
		reset();
	}

	/**
	 * The stand-in card as a CardOS 4.4 multicard (ATR 3BD218008131FE58C90316) in transport state.
	 */
	public static IsoCard cardOs() throws Exception {
		IsoCard card = new IsoCard(new CardContent(true), "3BD2 1800 8131 FE58 C903 00");
		for (int reference : new int[] { 0x01, 0x81 }) {
			Pin pin = new Pin("", 3);
			pin.transport = new Pin(TRANSPORT_PIN, 3);
			card.pins.put(reference, pin);
			card.pins.put(reference + 1, pin.transport);
		}
		return card;
	}

	private void changeReferenceData(int p1, Pin pin, byte[] data) throws StatusException {
		if (p1 == 0x00) {
			int split = checkPrefix(pin, data);
			setPin(pin, Arrays.copyOfRange(data, split, data.length));
		} else if (p1 == 0x01) {
			requireVerified(pin.transport != null ? pin.transport : pin);
			setPin(pin, data);
			pin.transport = null;
		} else {
			throw new StatusException(0x6A86);
		}
		pin.verified = true;
	}

	/**
	 * Check the presented PIN and count the try.
	 */
	private void checkPin(Pin pin, byte[] presented) throws StatusException {
		if (pin.value.length == 0) {
			throw new StatusException(0x6984);
		}
		if (pin.tries == 0) {
			throw new StatusException(0x6983);
		}
		if (MessageDigest.isEqual(pin.value, unpad(presented))) {
			pin.tries = pin.maxTries;
			pin.verified = true;
			return;
		}
		pin.tries--;
		pin.verified = false;
		throw new StatusException(pin.tries == 0 ? 0x6983 : 0x63C0 | pin.tries);
	}

	/**
	 * Check the PIN at the start of <code>data</code> (padded block or plain digits) and return
	 * where the rest begins.
	 */
	private int checkPrefix(Pin pin, byte[] data) throws StatusException {
		byte[] block = Arrays.copyOf(pin.value, PIN_BLOCK);
		Arrays.fill(block, pin.value.length, PIN_BLOCK, (byte) 0xFF);
		int split = data.length;
		if (data.length > PIN_BLOCK && Arrays.equals(block, Arrays.copyOf(data, PIN_BLOCK))) {
			split = PIN_BLOCK;
		} else if (data.length > pin.value.length
				&& Arrays.equals(pin.value, Arrays.copyOf(data, pin.value.length))) {
			split = pin.value.length;
		}
		checkPin(pin, Arrays.copyOf(data, split));
		return split;
	}

	private byte[] decipher(byte[] data) throws StatusException, GeneralSecurityException {
		int[] se = keyFor(CRT_CT);
		if (data.length < 2) {
			throw new StatusException(0x6700);
		}
		byte[] cryptogram = Arrays.copyOfRange(data, 1, data.length);
		if (se[0] == CardContent.EC_KEY_REFERENCE) {
			ECPublicKey own = (ECPublicKey) content.getEcKey().getPublic();
			int size = (own.getParams().getCurve().getField().getFieldSize() + 7) / 8;
			if (cryptogram.length != 1 + 2 * size || cryptogram[0] != 0x04) {
				throw new StatusException(0x6A80);
			}
			ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(cryptogram, 1, 1 + size)),
					new BigInteger(1, Arrays.copyOfRange(cryptogram, 1 + size, cryptogram.length)));
			PublicKey other = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, own.getParams()));
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(content.getEcKey().getPrivate());
			agreement.doPhase(other, true);
			return agreement.generateSecret();
		}
		PrivateKey key = content.getRsaKey().getPrivate();
		if (cryptogram.length != (((RSAKey) key).getModulus().bitLength() + 7) / 8) {
			throw new StatusException(0x6A80);
		}
		Cipher cipher = Cipher.getInstance(se[1] == 0x02 ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		try {
			return cipher.doFinal(cryptogram);
		} catch (BadPaddingException e) {
			throw new StatusException(0x6A80);
		}
	}

	private void externalAuthenticate(byte[] data) throws StatusException, GeneralSecurityException {
		if (challenge == null) {
			throw new StatusException(0x6985);
		}
		Signature signature = Signature.getInstance("SHA256withECDSA");
		signature.initVerify(content.getTerminalKey().getPublic());
		signature.update(challenge);
		challenge = null;
		boolean valid;
		try {
			valid = signature.verify(data);
		} catch (SignatureException e) {
			valid = false;
		}
		if (!valid) {
			throw new StatusException(0x6300);
		}
	}

	private byte[] fcp(CardFile file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(tlv(0x82, new byte[] { (byte) (file.isDf() ? 0x38 : 0x01) }));
		out.writeBytes(tlv(0x83, new byte[] { (byte) (file.fid >> 8), (byte) file.fid }));
		if (!file.isDf()) {
			out.writeBytes(tlv(0x80, new byte[] { (byte) (file.content.length >> 8), (byte) file.content.length }));
		}
		if (file.aid != null) {
			out.writeBytes(tlv(0x84, file.aid));
		}
		if (file.sfi >= 0) {
			out.writeBytes(tlv(0x88, new byte[] { (byte) (file.sfi << 3) }));
		}
		out.writeBytes(tlv(0x8A, new byte[] { 0x05 }));
		return out.toByteArray();
	}

	private CardFile findByAid(CardFile file, byte[] aid) {
		if (file.aid != null && Arrays.equals(file.aid, aid)) {
			return file;
		}
		for (CardFile child : file.children) {
			CardFile found = findByAid(child, aid);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private CardFile findByFid(int fid) {
		if (fid == 0x3F00) {
			return content.getMf();
		}
		CardFile found = currentDf.child(fid);
		if (found == null && currentDf.fid == fid) {
			found = currentDf;
		}
		if (found == null && currentDf.parent != null) {
			found = currentDf.parent.fid == fid ? currentDf.parent : currentDf.parent.child(fid);
		}
		return found;
	}

	private CardFile findByPath(CardFile start, byte[] path) {
		CardFile file = start;
		for (int i = 0; i + 1 < path.length && file != null; i += 2) {
			int fid = ((path[i] & 0xff) << 8) | (path[i + 1] & 0xff);
			if (!(i == 0 && fid == 0x3F00 && file == content.getMf())) {
				file = file.child(fid);
			}
		}
		return file;
	}

	@Override
	public byte[] getAtr() {
		return atr.clone();
	}

	public CardContent getContent() {
		return content;
	}

	/**
	 * The key selected by MSE for the CRT, usable once the user PIN is verified: {key
	 * reference, algorithm reference}.
	 */
	private int[] keyFor(int crt) throws StatusException {
		int[] se = environment.get(crt);
		if (se == null) {
			throw new StatusException(0x6985);
		}
		requireVerified(pins.get(USER_PIN_REFERENCE));
		return se;
	}

	private void manageSecurityEnvironment(int p1, int p2, byte[] data) throws StatusException {
		if (p1 == 0xF3) {
			environment.clear();
			return;
		}
		if ((p1 & 0x0F) != 0x01 || (p2 != CRT_AT && p2 != CRT_DST && p2 != CRT_CT)) {
			throw new StatusException(0x6A86);
		}
		int keyReference = -1;
		int algorithm = -1;
		for (int i = 0; i + 1 < data.length;) {
			int tag = data[i] & 0xff;
			int length = data[i + 1] & 0xff;
			if (i + 2 + length > data.length || length == 0) {
				throw new StatusException(0x6A80);
			}
			int value = data[i + 1 + length] & 0xff;
			if (tag == 0x83 || tag == 0x84) {
				keyReference = value;
			} else if (tag == 0x80) {
				algorithm = value;
			}
			i += 2 + length;
		}
		if (keyReference != CardContent.RSA_KEY_REFERENCE && keyReference != CardContent.EC_KEY_REFERENCE) {
			throw new StatusException(0x6A88);
		}
		environment.put(p2, new int[] { keyReference, algorithm });
	}

	/**
	 * Answer a command APDU; in secure messaging after PACE (a plain command ends it).
	 */
	@Override
	public synchronized byte[] process(byte[] apdu) {
		if (pace.isSecure() && apdu.length > 4 && (apdu[0] & 0x0C) == 0x0C) {
			try {
				return pace.wrap(processPlain(pace.unwrap(apdu)));
			} catch (StatusException e) {
				return sw(e.sw);
			} catch (GeneralSecurityException e) {
				return sw(0x6F00);
			}
		} else if (pace.isSecure()) {
			pace.reset();
		}
		return processPlain(apdu);
	}

	private byte[] processPlain(byte[] apdu) {
		if (apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xff;
		int ins = apdu[1] & 0xff;
		int p1 = apdu[2] & 0xff;
		int p2 = apdu[3] & 0xff;
		// body: short or extended Lc/data/Le; le -1 none, 0 maximum
		byte[] data = new byte[0];
		int le = -1;
		boolean extended = false;
		int n = apdu.length - 4;
		int b = n > 0 ? apdu[4] & 0xff : 0;
		if (n == 1) {
			le = b;
		} else if (n > 1 && b != 0 && (n == 1 + b || n == 2 + b)) {
			data = Arrays.copyOfRange(apdu, 5, 5 + b);
			le = n == 2 + b ? apdu[apdu.length - 1] & 0xff : -1;
		} else if (n >= 3 && b == 0) {
			extended = true;
			int l = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
			if (n == 3) {
				le = l;
			} else if (n == 3 + l || n == 5 + l) {
				data = Arrays.copyOfRange(apdu, 7, 7 + l);
				le = n == 5 + l ? ((apdu[apdu.length - 2] & 0xff) << 8) | (apdu[apdu.length - 1] & 0xff) : -1;
			} else {
				return sw(0x6700);
			}
		} else if (n != 0) {
			return sw(0x6700);
		}
		int max = le > 0 ? le : extended ? 65536 : 256;
		if ((cla & 0x10) != 0 && ins != 0x86) {
			// command chaining is not supported but for PACE
			return sw(0x6884);
		}
		try {
			byte[] result;
			switch (ins) {
			case 0xA4:
				result = select(p1, p2, data);
				break;
			case 0xB0:
				return readBinary(p1, p2, le, max);
			case 0xB2:
				result = readRecord(p1, p2);
				break;
			case 0x32:
				result = increase(p2, data);
				break;
			case 0x20:
				result = verify(p1, pin(p2), data);
				break;
			case 0x24:
				changeReferenceData(p1, pin(p2), data);
				result = new byte[0];
				break;
			case 0x2C:
				resetRetryCounter(p1, pin(p2), data);
				result = new byte[0];
				break;
			case 0x84:
				result = new byte[le > 0 ? le : 8];
				random.nextBytes(result);
				challenge = result.clone();
				break;
			case 0x82:
				externalAuthenticate(data);
				result = new byte[0];
				break;
			case 0x22:
				if (p1 == 0xC1 && p2 == 0xA4) {
					pace.mseSetAt(data);
				} else {
					manageSecurityEnvironment(p1, p2, data);
				}
				result = new byte[0];
				break;
			case 0x86:
				result = pace.generalAuthenticate(data);
				break;
			case 0x2A:
				if (p1 == 0x9E && p2 == 0x9A) {
					result = sign(keyFor(CRT_DST), data);
				} else if (p1 == 0x80 && p2 == 0x86) {
					result = decipher(data);
				} else {
					throw new StatusException(0x6A86);
				}
				break;
			case 0x88:
				if (p1 != 0 || p2 != 0) {
					throw new StatusException(0x6A86);
				}
				result = sign(keyFor(CRT_AT), data);
				break;
			default:
				throw new StatusException(0x6D00);
			}
			return concat(result, sw(0x9000));
		} catch (StatusException e) {
			return sw(e.sw);
		} catch (GeneralSecurityException e) {
			return sw(0x6F00);
		}
	}

	/**
	 * INCREASE of the current EF: the number in the data is added to the record, an unsigned
	 * number; the answer is the new record.
	 */
	private byte[] increase(int p2, byte[] data) throws StatusException {
		if (currentEf == null) {
			throw new StatusException(0x6986);
		}
		if (p2 != 0) {
			throw new StatusException(0x6A86);
		}
		byte[] record = currentEf.content;
		int carry = 0;
		for (int i = record.length - 1, j = data.length - 1; i >= 0; i--, j--) {
			int sum = (record[i] & 0xff) + (j >= 0 ? data[j] & 0xff : 0) + carry;
			record[i] = (byte) sum;
			carry = sum >> 8;
		}
		return record.clone();
	}

	/**
	 * The PIN of a reference (P2; unless the card has a PIN of that specific reference, global
	 * and specific references (b5-b1) are the same PIN).
	 */
	private Pin pin(int p2) throws StatusException {
		Pin pin = pins.getOrDefault(p2, pins.get(p2 & 0x1F));
		if (pin == null) {
			throw new StatusException(0x6A88);
		}
		return pin;
	}

	private byte[] readBinary(int p1, int p2, int le, int max) {
		CardFile file = currentEf;
		int offset;
		if ((p1 & 0x80) != 0) {
			file = null;
			for (CardFile child : currentDf.children) {
				if (child.sfi == (p1 & 0x1F)) {
					file = child;
				}
			}
			if (file == null) {
				return sw(0x6A82);
			}
			currentEf = file;
			offset = p2;
		} else {
			offset = (p1 << 8) | p2;
		}
		if (file == null) {
			return sw(0x6986);
		}
		if (offset > file.content.length) {
			return sw(0x6B00);
		}
		int length = Math.min(max, file.content.length - offset);
		byte[] data = Arrays.copyOfRange(file.content, offset, offset + length);
		// fewer bytes than explicitly asked for: end of file reached
		return concat(data, sw(le > 0 && length < le ? 0x6282 : 0x9000));
	}

	/**
	 * READ RECORD of the current EF, a file of one record.
	 */
	private byte[] readRecord(int p1, int p2) throws StatusException {
		if (currentEf == null) {
			throw new StatusException(0x6986);
		}
		if (p2 != 0x04) {
			throw new StatusException(0x6A86);
		}
		if (p1 > 1) {
			throw new StatusException(0x6A83);
		}
		return currentEf.content.clone();
	}

	/**
	 * Back to the state after the ATR: MF selected, no security environment, no PIN verified.
	 */
	@Override
	public synchronized void reset() {
		currentDf = content.getMf();
		currentEf = null;
		challenge = null;
		environment.clear();
		pace.reset();
		for (Pin pin : pins.values()) {
			pin.verified = false;
		}
	}

	private void resetRetryCounter(int p1, Pin pin, byte[] data) throws StatusException {
		Pin puk = pins.get(PUK_REFERENCE);
		switch (p1) {
		case 0x00:
			int split = checkPrefix(puk, data);
			setPin(pin, Arrays.copyOfRange(data, split, data.length));
			break;
		case 0x01:
			checkPin(puk, data);
			break;
		case 0x02:
			requireVerified(puk);
			setPin(pin, data);
			break;
		case 0x03:
			requireVerified(puk);
			break;
		default:
			throw new StatusException(0x6A86);
		}
		pin.tries = pin.maxTries;
		pin.verified = false;
	}

	private void requireVerified(Pin pin) throws StatusException {
		if (!pin.verified) {
			throw new StatusException(0x6982);
		}
	}

	private byte[] select(int p1, int p2, byte[] data) throws StatusException {
		CardFile file;
		switch (p1) {
		case 0x00:
			file = data.length == 0 ? content.getMf() : data.length == 2 ? findByFid(((data[0] & 0xff) << 8) | (data[1] & 0xff)) : null;
			break;
		case 0x01:
		case 0x02:
			file = data.length == 2 ? currentDf.child(((data[0] & 0xff) << 8) | (data[1] & 0xff)) : null;
			if (file != null && file.isDf() != (p1 == 0x01)) {
				file = null;
			}
			break;
		case 0x03:
			file = currentDf.parent;
			break;
		case 0x04:
			file = findByAid(content.getMf(), data);
			break;
		case 0x08:
			file = findByPath(content.getMf(), data);
			break;
		case 0x09:
			file = findByPath(currentDf, data);
			break;
		default:
			throw new StatusException(0x6A86);
		}
		if (file == null) {
			throw new StatusException(0x6A82);
		}
		if (file.isDf()) {
			currentDf = file;
			currentEf = null;
		} else {
			currentDf = file.parent;
			currentEf = file;
		}
		switch (p2 & 0x0C) {
		case 0x00:
			return tlv(0x6F, fcp(file));
		case 0x04:
			return tlv(0x62, fcp(file));
		case 0x0C:
			return new byte[0];
		default:
			throw new StatusException(0x6A86);
		}
	}

	/**
	 * A new PIN value: 4 to 8 digits, FF padding removed.
	 */
	private void setPin(Pin pin, byte[] value) throws StatusException {
		byte[] digits = unpad(value);
		if (digits.length < 4 || digits.length > PIN_BLOCK) {
			throw new StatusException(0x6A80);
		}
		for (byte digit : digits) {
			if (digit < '0' || digit > '9') {
				throw new StatusException(0x6A80);
			}
		}
		pin.value = digits;
		pin.tries = pin.maxTries;
	}

	/**
	 * RSA: PKCS#1 v1.5 signature over the data as given (a DigestInfo), the raw RSA operation on
	 * a block as long as the modulus (e.g. a PSS encoding); EC: ECDSA over the data as hash,
	 * plain r||s.
	 */
	private byte[] sign(int[] se, byte[] data) throws StatusException, GeneralSecurityException {
		Key key;
		Signature signature;
		if (se[0] == CardContent.EC_KEY_REFERENCE) {
			key = content.getEcKey().getPrivate();
			signature = Signature.getInstance("NONEwithECDSAinP1363Format");
		} else {
			key = content.getRsaKey().getPrivate();
			if (data.length == (((RSAKey) key).getModulus().bitLength() + 7) / 8) {
				Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
				raw.init(Cipher.ENCRYPT_MODE, key);
				return raw.doFinal(data);
			}
			if (data.length > (((RSAKey) key).getModulus().bitLength() + 7) / 8 - 11) {
				throw new StatusException(0x6A80);
			}
			signature = Signature.getInstance("NONEwithRSA");
		}
		signature.initSign((PrivateKey) key);
		signature.update(data);
		return signature.sign();
	}

	private static byte[] unpad(byte[] value) {
		int length = value.length;
		while (length > 0 && value[length - 1] == (byte) 0xFF) {
			length--;
		}
		return Arrays.copyOf(value, length);
	}

	private byte[] verify(int p1, Pin pin, byte[] data) throws StatusException {
		if (p1 == 0xFF) {
			pin.verified = false;
		} else if (p1 != 0x00) {
			throw new StatusException(0x6A86);
		} else if (data.length > 0) {
			checkPin(pin, data);
		} else if (!pin.verified) {
			// no data: tell the state
			throw new StatusException(pin.tries == 0 ? 0x6983 : 0x63C0 | pin.tries);
		}
		return new byte[0];
	}
}
