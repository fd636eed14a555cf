/*
 * Stand-in for the PACE part of an identity card chip (BSI TR-03110, ICAO 9303 part 11): PACE
 * with the generic mapping on brainpoolP256r1 and AES-128 (id-PACE-ECDH-GM-AES-CBC-CMAC-128, as
 * EF.CardAccess tells) for the passwords CAN (reference 02) and PIN (03): MSE:Set AT, the four
 * GENERAL AUTHENTICATE steps (encrypted nonce, mapping, key agreement, authentication tokens),
 * then secure messaging (AES-CBC, CMAC) for the following commands. Used by IsoCard.
 */
package de.obvara.stubs.card;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The PACE state of the stand-in card and its secure messaging.
 */
public class PaceCard {

	public static final String PROTOCOL = "0.4.0.127.0.7.2.2.4.2.2";

	public static final String CAN = "500540";

	public static final String PIN = "123456";

	private static final ECNamedCurveParameterSpec CURVE = ECNamedCurveTable.getParameterSpec("brainpoolP256r1");

	/**
	 * EF.CardAccess: the SecurityInfos with the PACEInfo (version 2, parameter id 13).
	 */
	static byte[] cardAccess() throws IOException {
		return new DERSet(new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier(PROTOCOL), new ASN1Integer(2),
				new ASN1Integer(13) })).getEncoded();
	}

	private static byte[] pad(byte[] data) {
		byte[] result = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
		result[data.length] = (byte) 0x80;
		return result;
	}

	private final Map<Integer, String> passwords = Map.of(0x02, CAN, 0x03, PIN);

	private final SecureRandom random = new SecureRandom();

	/**
	 * The next GENERAL AUTHENTICATE step (1 to 4), 0 if none is expected.
	 */
	private int step;

	private byte[] password;

	private byte[] nonce;

	private ECPoint generator;

	private ECPoint terminalKey;

	private ECPoint cardKey;

	private BigInteger privateKey;

	private byte[] kEnc;

	private byte[] kMac;

	/**
	 * The send sequence counter while secure messaging is on, else null.
	 */
	private byte[] ssc;

	private byte[] cipher(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/**
	 * The key of KDF(secret, counter) with SHA-1 (AES-128).
	 */
	private byte[] derive(byte[] secret, int counter) throws GeneralSecurityException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(secret);
		return Arrays.copyOf(sha1.digest(new byte[] { 0, 0, 0, (byte) counter }), 16);
	}

	/**
	 * The step of GENERAL AUTHENTICATE for the dynamic authentication data <code>data</code>.
	 */
	byte[] generalAuthenticate(byte[] data) throws IsoCard.StatusException, GeneralSecurityException {
		if (data.length < 2 || data[0] != 0x7C) {
			throw new IsoCard.StatusException(0x6A80);
		}
		byte[] value = data.length > 4 ? Arrays.copyOfRange(data, data[3] == (byte) 0x81 ? 5 : 4, data.length) : null;
		switch (step) {
		case 1:
			nonce = new byte[16];
			random.nextBytes(nonce);
			step = 2;
			return answer(0x80, cipher(Cipher.ENCRYPT_MODE, derive(password, 3), new byte[16], nonce));
		case 2:
			BigInteger mapping = newPrivateKey();
			generator = CURVE.getG().multiply(new BigInteger(1, nonce)).add(point(value).multiply(mapping)).normalize();
			step = 3;
			return answer(0x82, CURVE.getG().multiply(mapping).normalize().getEncoded(false));
		case 3:
			terminalKey = point(value);
			privateKey = newPrivateKey();
			cardKey = generator.multiply(privateKey).normalize();
			byte[] secret = terminalKey.multiply(privateKey).normalize().getAffineXCoord().getEncoded();
			kEnc = derive(secret, 1);
			kMac = derive(secret, 2);
			step = 4;
			return answer(0x84, cardKey.getEncoded(false));
		case 4:
			step = 0;
			if (value == null || !MessageDigest.isEqual(token(cardKey), value)) {
				throw new IsoCard.StatusException(0x6300);
			}
			ssc = new byte[16];
			return answer(0x86, token(terminalKey));
		default:
			throw new IsoCard.StatusException(0x6985);
		}
	}

	private byte[] answer(int tag, byte[] value) {
		return IsoCard.tlv(0x7C, IsoCard.tlv(tag, value));
	}

	private void increment() {
		for (int i = ssc.length - 1; i >= 0 && ++ssc[i] == 0; i--) {
			// carry
		}
	}

	boolean isSecure() {
		return ssc != null;
	}

	/**
	 * The first 8 bytes of the CMAC over the SSC and the padded <code>data</code>.
	 */
	private byte[] mac(byte[]... data) {
		CMac cmac = new CMac(AESEngine.newInstance());
		cmac.init(new KeyParameter(kMac));
		byte[] input = pad(IsoCard.concat(ssc, IsoCard.concat(data)));
		cmac.update(input, 0, input.length);
		byte[] result = new byte[16];
		cmac.doFinal(result, 0);
		return Arrays.copyOf(result, 8);
	}

	/**
	 * MSE:Set AT: the protocol (80) and the password (83) of the PACE to come.
	 */
	void mseSetAt(byte[] data) throws IsoCard.StatusException {
		reset();
		byte[] oid = IsoCard.tlv(0x80, Arrays.copyOfRange(encodedOid(), 2, encodedOid().length));
		if (data.length < oid.length + 3 || !Arrays.equals(oid, Arrays.copyOf(data, oid.length))
				|| data[oid.length] != (byte) 0x83) {
			throw new IsoCard.StatusException(0x6A80);
		}
		String value = passwords.get(data[oid.length + 2] & 0xff);
		if (value == null) {
			throw new IsoCard.StatusException(0x6A88);
		}
		password = value.getBytes();
		step = 1;
	}

	private byte[] encodedOid() {
		try {
			return new ASN1ObjectIdentifier(PROTOCOL).getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private BigInteger newPrivateKey() {
		return new BigInteger(CURVE.getN().bitLength() - 1, random).add(BigInteger.ONE);
	}

	private ECPoint point(byte[] encoded) throws IsoCard.StatusException {
		try {
			return CURVE.getCurve().decodePoint(encoded);
		} catch (RuntimeException e) {
			throw new IsoCard.StatusException(0x6A80);
		}
	}

	/**
	 * Forget PACE and end secure messaging.
	 */
	void reset() {
		step = 0;
		ssc = null;
	}

	/**
	 * The authentication token: the MAC of the public key data object of <code>key</code>.
	 */
	private byte[] token(ECPoint key) {
		byte[] object = IsoCard.tlv(0x7F49, IsoCard.concat(encodedOid(), IsoCard.tlv(0x86, key.getEncoded(false))));
		CMac cmac = new CMac(AESEngine.newInstance());
		cmac.init(new KeyParameter(kMac));
		cmac.update(object, 0, object.length);
		byte[] result = new byte[16];
		cmac.doFinal(result, 0);
		return Arrays.copyOf(result, 8);
	}

	/**
	 * The plain command of a secure messaging one (CLA with 0C): MAC checked, data decrypted.
	 * Secure messaging ends on an error (6988).
	 */
	byte[] unwrap(byte[] apdu) throws IsoCard.StatusException, GeneralSecurityException {
		increment();
		byte[] header = Arrays.copyOf(apdu, 4);
		int offset = apdu.length > 7 && apdu[4] == 0 ? 7 : 5;
		byte[] cryptogram = null;
		byte[] le = null;
		byte[] macData = new byte[0];
		int i = offset;
		while (i + 2 <= apdu.length && apdu[i] != (byte) 0x8E) {
			int tag = apdu[i] & 0xff;
			int length = apdu[i + 1] & 0xff;
			int start = i + 2;
			if (length == 0x81) {
				length = apdu[i + 2] & 0xff;
				start++;
			} else if (length == 0x82) {
				length = ((apdu[i + 2] & 0xff) << 8) | (apdu[i + 3] & 0xff);
				start += 2;
			}
			byte[] value = Arrays.copyOfRange(apdu, start, start + length);
			macData = IsoCard.concat(macData, Arrays.copyOfRange(apdu, i, start + length));
			if (tag == 0x87) {
				cryptogram = Arrays.copyOfRange(value, 1, value.length);
			} else if (tag == 0x97) {
				le = value;
			}
			i = start + length;
		}
		if (i + 10 > apdu.length || !MessageDigest.isEqual(mac(pad(header), macData), Arrays.copyOfRange(apdu, i + 2, i + 10))) {
			reset();
			throw new IsoCard.StatusException(0x6988);
		}
		header[0] &= ~0x0C;
		byte[] data = cryptogram == null ? new byte[0] : unpad(cipher(Cipher.DECRYPT_MODE, kEnc, iv(), cryptogram));
		boolean extended = data.length > 255 || (le != null && le.length == 2);
		byte[] lc = data.length == 0 ? new byte[0] : extended ? new byte[] { 0, (byte) (data.length >> 8), (byte) data.length }
				: new byte[] { (byte) data.length };
		if (le != null && extended && data.length == 0) {
			le = IsoCard.concat(new byte[] { 0 }, le.length == 2 ? le : new byte[] { 0, le[0] });
		} else if (le != null && extended) {
			le = le.length == 2 ? le : new byte[] { 0, le[0] };
		}
		return IsoCard.concat(header, lc, data, le == null ? new byte[0] : le);
	}

	private byte[] iv() throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kEnc, "AES"));
		return cipher.doFinal(ssc);
	}

	private static byte[] unpad(byte[] data) {
		int length = data.length - 1;
		while (length > 0 && data[length] == 0) {
			length--;
		}
		return Arrays.copyOf(data, length);
	}

	/**
	 * The secure messaging response for the plain response <code>response</code>.
	 */
	byte[] wrap(byte[] response) throws GeneralSecurityException {
		increment();
		byte[] data = Arrays.copyOf(response, response.length - 2);
		byte[] cryptogram = data.length == 0 ? new byte[0]
				: IsoCard.tlv(0x87, IsoCard.concat(new byte[] { 1 }, cipher(Cipher.ENCRYPT_MODE, kEnc, iv(), pad(data))));
		byte[] status = IsoCard.tlv(0x99, Arrays.copyOfRange(response, response.length - 2, response.length));
		return IsoCard.concat(cryptogram, status, IsoCard.tlv(0x8E, mac(cryptogram, status)), new byte[] { (byte) 0x90, 0 });
	}
}
