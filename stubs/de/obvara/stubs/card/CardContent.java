/*
 * Stand-in for the personalisation of a smartcard: the keys, the self-signed certificates and
 * the files (EF.DIR, EF.ATR and a PKCS#15 application with its CIA files as DER) of the stand-in
 * card IsoCard. Made anew at each start with BouncyCastle.
 */
package de.obvara.stubs.card;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The content of the stand-in card.
 * <ul>
 * <li>MF 3F00: EF.DIR 2F00 (SFI 1E), EF.ATR 2F01 (SFI 1D), EF.CardAccess 011C (SFI 1C, PACE)</li>
 * <li>DF 5015, AID A000000063504B43532D3135 (PKCS#15): EF.ODF 5031, EF.TokenInfo 5032, EF.AODF
 * 4401, EF.PrKDF 4402, EF.CDF 4403, the RSA certificate 4331, the EC certificate 4332</li>
 * <li>PIN reference 01 (user PIN), 02 (PUK); key reference 01 (RSA 2048: sign, decipher,
 * authenticate), 02 (EC P-256: sign, key agreement, authenticate)</li>
 * <li>the public key of the terminal for EXTERNAL AUTHENTICATE (EC P-256; the pair is kept here
 * for the terminal side)</li>
 * </ul>
 * As a CardOS multicard (IsoCard.cardOs) it holds instead: MF 3F00 with EF.DIR 2F00 (SFI 1E) and
 * DF.QES 5F00, AID D27600006601, with EF.QES_TRANSPORT_PIN_STATE 5F01, one record of one byte, 00
 * while the transport PINs are active.
 */
public class CardContent {

	public static final byte[] PKCS15_AID = IsoCard.hex("A000000063504B43532D3135");

	public static final byte[] QES_AID = IsoCard.hex("D27600006601");

	public static final int RSA_KEY_REFERENCE = 0x01;

	public static final int EC_KEY_REFERENCE = 0x02;

	private static byte[] der(ASN1Encodable... elements) throws IOException {
		return new DERSequence(elements).getEncoded();
	}

	private static DERSequence path(String hexPath) {
		return new DERSequence(new DEROctetString(IsoCard.hex(hexPath)));
	}

	private static DERSequence seq(ASN1Encodable... elements) {
		return new DERSequence(elements);
	}

	private static X509Certificate selfSign(KeyPair keyPair, String algorithm, String subject, int keyUsage)
			throws GeneralSecurityException, OperatorCreationException, IOException {
		X500Name name = new X500Name(subject);
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(
				now - 86400000L), new Date(now + 3650L * 86400000L), name, keyPair.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		PrivateKey key = keyPair.getPrivate();
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(algorithm)
				.build(key)));
	}

	private final KeyPair rsaKey;

	private final KeyPair ecKey;

	private final KeyPair terminalKey;

	private final X509Certificate rsaCertificate;

	private final X509Certificate ecCertificate;

	private final IsoCard.CardFile mf;

	public CardContent() throws GeneralSecurityException, OperatorCreationException, IOException {
		this(false);
	}

	/**
	 * @param cardOs
	 *            the files of a CardOS multicard instead of the PKCS#15 application
	 */
	public CardContent(boolean cardOs) throws GeneralSecurityException, OperatorCreationException, IOException {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		rsaKey = rsa.generateKeyPair();
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(new ECGenParameterSpec("secp256r1"));
		ecKey = ec.generateKeyPair();
		terminalKey = ec.generateKeyPair();
		rsaCertificate = selfSign(rsaKey, "SHA256withRSA", "CN=Stand-in Card Holder,OU=Authentication,O=Test",
				KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
		ecCertificate = selfSign(ecKey, "SHA256withECDSA", "CN=Stand-in Card Holder,OU=Signature,O=Test",
				KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
		mf = new IsoCard.CardFile(null, 0x3F00, null, -1, null);
		if (cardOs) {
			IsoCard.CardFile qes = new IsoCard.CardFile(mf, 0x5F00, QES_AID, -1, null);
			new IsoCard.CardFile(mf, 0x2F00, null, 0x1E, efDir(QES_AID, "QES", "3F005F00"));
			new IsoCard.CardFile(qes, 0x5F01, null, -1, new byte[1]);
			return;
		}
		IsoCard.CardFile pkcs15 = new IsoCard.CardFile(mf, 0x5015, PKCS15_AID, -1, null);
		new IsoCard.CardFile(mf, 0x2F00, null, 0x1E, efDir(PKCS15_AID, "PKCS#15 stand-in", "3F005015"));
		new IsoCard.CardFile(mf, 0x2F01, null, 0x1D, efAtr());
		new IsoCard.CardFile(mf, 0x011C, null, 0x1C, PaceCard.cardAccess());
		new IsoCard.CardFile(pkcs15, 0x5031, null, -1, odf());
		new IsoCard.CardFile(pkcs15, 0x5032, null, -1, tokenInfo());
		new IsoCard.CardFile(pkcs15, 0x4401, null, -1, aodf());
		new IsoCard.CardFile(pkcs15, 0x4402, null, -1, prkdf());
		new IsoCard.CardFile(pkcs15, 0x4403, null, -1, cdf());
		new IsoCard.CardFile(pkcs15, 0x4331, null, -1, rsaCertificate.getEncoded());
		new IsoCard.CardFile(pkcs15, 0x4332, null, -1, ecCertificate.getEncoded());
	}

	/**
	 * EF.AODF: the user PIN (reference 01) and the PUK (reference 02), ASCII digits padded with
	 * FF to 8 bytes.
	 */
	private byte[] aodf() throws IOException {
		byte[] pin = der(seq(new DERUTF8String("User PIN"), new DERBitString(new byte[] { 0x40 }, 6)),
				seq(new DEROctetString(new byte[] { 0x01 })),
				new DERTaggedObject(true, 1, pinAttributes(new DERBitString(new byte[] { 0x0C }, 2), 0x01)));
		byte[] puk = der(seq(new DERUTF8String("PUK"), new DERBitString(new byte[] { 0x40 }, 6)),
				seq(new DEROctetString(new byte[] { 0x02 })),
				new DERTaggedObject(true, 1, pinAttributes(new DERBitString(new byte[] { 0x0E }, 1), 0x02)));
		return IsoCard.concat(pin, puk);
	}

	/**
	 * EF.DIR: one application template, for the PKCS#15 or the QES application.
	 */
	private byte[] efDir(byte[] aid, String label, String path) {
		byte[] template = IsoCard.concat(IsoCard.tlv(0x4F, aid), IsoCard.tlv(0x50, label.getBytes()),
				IsoCard.tlv(0x51, IsoCard.hex(path)));
		return IsoCard.tlv(0x61, template);
	}

	/**
	 * EF.ATR: card capabilities and extended length information (max. 2048 bytes each way).
	 */
	private byte[] efAtr() {
		byte[] capabilities = IsoCard.tlv(0x47, IsoCard.hex("C00140"));
		byte[] lengths = IsoCard.concat(IsoCard.hex("7F6608"), IsoCard.hex("020208000202 0800"));
		return IsoCard.concat(capabilities, lengths);
	}

	/**
	 * EF.CDF: the two certificates, iD 01 (RSA) and 02 (EC).
	 */
	private byte[] cdf() throws IOException {
		byte[] rsa = der(seq(new DERUTF8String("Authentication certificate")), seq(new DEROctetString(new byte[] { 0x01 })),
				new DERTaggedObject(true, 1, seq(path("3F0050154331"))));
		byte[] ec = der(seq(new DERUTF8String("Signature certificate")), seq(new DEROctetString(new byte[] { 0x02 })),
				new DERTaggedObject(true, 1, seq(path("3F0050154332"))));
		return IsoCard.concat(rsa, ec);
	}

	public X509Certificate getEcCertificate() {
		return ecCertificate;
	}

	public KeyPair getEcKey() {
		return ecKey;
	}

	public IsoCard.CardFile getMf() {
		return mf;
	}

	public X509Certificate getRsaCertificate() {
		return rsaCertificate;
	}

	public KeyPair getRsaKey() {
		return rsaKey;
	}

	public KeyPair getTerminalKey() {
		return terminalKey;
	}

	/**
	 * EF.ODF: where the PrKDF, CDF and AODF are.
	 */
	private byte[] odf() throws IOException {
		return IsoCard.concat(new DERTaggedObject(true, 0, path("3F0050154402")).getEncoded(),
				new DERTaggedObject(true, 4, path("3F0050154403")).getEncoded(),
				new DERTaggedObject(true, 8, path("3F0050154401")).getEncoded());
	}

	private DERSequence pinAttributes(DERBitString flags, int reference) {
		return seq(flags, new ASN1Enumerated(1), new ASN1Integer(4), new ASN1Integer(8), new ASN1Integer(8),
				new DERTaggedObject(false, 0, new ASN1Integer(reference)), new DEROctetString(new byte[] { (byte) 0xFF }),
				path("3F005015"));
	}

	/**
	 * EF.PrKDF: the RSA key (iD 01, reference 01) and the EC key (iD 02, reference 02), both
	 * guarded by the user PIN (authId 01).
	 */
	private byte[] prkdf() throws IOException {
		int modulusLength = ((RSAPublicKey) rsaKey.getPublic()).getModulus().bitLength();
		// usage: decrypt, sign, unwrap
		DERSequence rsa = seq(seq(new DERUTF8String("Authentication key"), new DERBitString(new byte[] { (byte) 0x80 }, 7),
				new DEROctetString(new byte[] { 0x01 })),
				seq(new DEROctetString(new byte[] { 0x01 }), new DERBitString(new byte[] { 0x64 }, 2),
						new ASN1Integer(RSA_KEY_REFERENCE)),
				new DERTaggedObject(true, 1, seq(path("3F005015"), new ASN1Integer(modulusLength))));
		// usage: sign, derive, nonRepudiation
		DERSequence ec = seq(seq(new DERUTF8String("Signature key"), new DERBitString(new byte[] { (byte) 0x80 }, 7),
				new DEROctetString(new byte[] { 0x01 })),
				seq(new DEROctetString(new byte[] { 0x02 }), new DERBitString(new byte[] { 0x20, (byte) 0xC0 }, 6),
						new ASN1Integer(EC_KEY_REFERENCE)),
				new DERTaggedObject(true, 1, seq(path("3F005015"))));
		return IsoCard.concat(rsa.getEncoded(), new DERTaggedObject(false, 0, ec).getEncoded());
	}

	/**
	 * EF.TokenInfo: version 0, serial number, manufacturer, label and flags (login required, PRN
	 * generation).
	 */
	private byte[] tokenInfo() throws IOException {
		return der(new ASN1Integer(0), new DEROctetString(IsoCard.hex("0102030405060708")),
				new DERUTF8String("Stand-in"), new DERTaggedObject(false, 0, new DERUTF8String("Stand-in token")),
				new DERBitString(new byte[] { 0x60 }, 5));
	}
}
