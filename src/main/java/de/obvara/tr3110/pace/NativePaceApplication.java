package de.obvara.tr3110.pace;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.SecurityInfo;
import de.obvara.tr3110.asn1.SecurityInfos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * PACE done by the program itself: the generic mapping with ECDH (id-PACE-ECDH-GM-AES-CBC-CMAC-128,
 * -192, -256) of the PACEInfo in EF.CardAccess, then secure messaging (AES, CMAC) for all the
 * following commands on the connection.
 */
public class NativePaceApplication extends CardApplicationAdapter implements IPaceApplication {

	/**
	 * Secure messaging of TR-03110 / ICAO 9303 over the transmitter of the connection.
	 */
	private static class SecureMessaging implements ICardTransmitter {

		private final ICardTransmitter plain;

		private final KeyDerivationFunction kdf;

		private final byte[] kEnc;

		private final byte[] kMac;

		/**
		 * The send sequence counter, one cipher block.
		 */
		private final byte[] ssc;

		SecureMessaging(ICardTransmitter plain, KeyDerivationFunction kdf, byte[] kEnc, byte[] kMac) {
			this.plain = plain;
			this.kdf = kdf;
			this.kEnc = kEnc;
			this.kMac = kMac;
			this.ssc = new byte[kdf.getCipherBlockLength()];
		}

		private void increment() {
			for (int i = ssc.length - 1; i >= 0 && ++ssc[i] == 0; i--) {
				// carry
			}
		}

		/**
		 * The first 8 bytes of the MAC over the SSC and the padded <code>data</code>.
		 */
		private byte[] mac(byte[] data) throws GeneralSecurityException {
			return Arrays.copyOf(kdf.createMac(pad(concat(ssc, data), kdf.getMacBlockLength()), kMac).doFinal(), 8);
		}

		@Override
		public ResponseAPDU transmit(RequestAPDU request) throws CardException {
			try {
				increment();
				int cla = request.getCla() | 0x0C;
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (request.getData().length > 0) {
					byte[] cryptogram = kdf.createCipher(Cipher.ENCRYPT_MODE, ssc, kEnc).doFinal(
							pad(request.getData(), kdf.getCipherBlockLength()));
					body.writeBytes(tlv(0x87, concat(new byte[] { 0x01 }, cryptogram)));
				}
				if (request.getLe() >= 0) {
					int le = request.getLe();
					body.writeBytes(tlv(0x97, le > 256 ? new byte[] { (byte) (le >> 8), (byte) le }
							: new byte[] { (byte) le }));
				}
				byte[] header = { (byte) cla, (byte) request.getIns(), (byte) request.getP1(), (byte) request.getP2() };
				body.writeBytes(tlv(0x8E, mac(concat(pad(header, kdf.getCipherBlockLength()), body.toByteArray()))));
				ResponseAPDU response = plain.transmit(new RequestAPDU(cla, request.getIns(), request.getP1(),
						request.getP2(), body.toByteArray(), 0, false));
				increment();
				if (!response.hasData()) {
					// an error of the secure messaging itself comes plain
					return response;
				}
				byte[] cryptogram = null;
				byte[] status = null;
				byte[] macData = new byte[0];
				boolean macChecked = false;
				for (TlvElement element : TlvTemplate.parse(response.getData(), 0, response.getData().length)
						.getElements()) {
					if (element.getIdentifier() == 0x8E) {
						if (!MessageDigest.isEqual(mac(macData), element.getValue())) {
							throw new CardException("secure messaging: wrong MAC of the response"); //$NON-NLS-1$
						}
						macChecked = true;
					} else {
						macData = concat(macData, element.getEncoded());
						if (element.getIdentifier() == 0x87) {
							cryptogram = Arrays.copyOfRange(element.getValue(), 1, element.getLength());
						} else if (element.getIdentifier() == 0x99) {
							status = element.getValue();
						}
					}
				}
				if (!macChecked) {
					throw new CardException("secure messaging: no MAC of the response"); //$NON-NLS-1$
				}
				byte[] data = cryptogram == null ? new byte[0]
						: unpad(kdf.createCipher(Cipher.DECRYPT_MODE, ssc, kEnc).doFinal(cryptogram));
				return new ResponseAPDU(concat(data, status));
			} catch (GeneralSecurityException | IOException e) {
				throw new CardException("secure messaging: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The PACE protocols with the generic mapping on ECDH: this followed by 2, 3, 4 for AES-128,
	 * -192, -256.
	 */
	private static final String ID_PACE_ECDH_GM = "0.4.0.127.0.7.2.2.4.2."; //$NON-NLS-1$

	private static final CardFilePath EF_CARD_ACCESS = new CardFilePath("3F00011C"); //$NON-NLS-1$

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	/**
	 * ISO 9797-1 padding method 2: 80 and zeros up to a multiple of <code>blockLength</code>.
	 */
	private static byte[] pad(byte[] data, int blockLength) {
		byte[] result = Arrays.copyOf(data, (data.length / blockLength + 1) * blockLength);
		result[data.length] = (byte) 0x80;
		return result;
	}

	private static byte[] tlv(int tag, byte[] value) {
		return new TlvElement(tag, value).getEncoded();
	}

	private static byte[] unpad(byte[] data) {
		int length = data.length - 1;
		while (length > 0 && data[length] == 0) {
			length--;
		}
		return Arrays.copyOf(data, length);
	}

	private byte[] efCardAccess;

	private IPinInfo pinInfo;

	private IPinInfo establishedPinInfo;

	private CertificateHolderAuthorizationTemplate establishedChat;

	public NativePaceApplication() {
		super();
	}

	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		getConnectionState().setCardTransmitter(null);
		establishedPinInfo = null;
		establishedChat = null;
	}

	/**
	 * One GENERAL AUTHENTICATE step (chained but the last): the dynamic authentication data object
	 * <code>tag</code> with <code>value</code> sent, the one <code>answerTag</code> of the answer
	 * returned.
	 */
	private byte[] generalAuthenticate(boolean last, int tag, byte[] value, int answerTag)
			throws CardApplicationException, IOException {
		byte[] data = tlv(0x7C, value == null ? new byte[0] : tlv(tag, value));
		byte[] answer = cmd(last ? 0x00 : 0x10, 0x86, 0x00, 0x00, data, 0).getData();
		TlvElement dynamic = TlvTemplate.parse(answer, 0, answer.length).getElements().get(0);
		for (TlvElement element : TlvTemplate.parse(dynamic.getValue(), 0, dynamic.getLength()).getElements()) {
			if (element.getIdentifier() == answerTag) {
				return element.getValue();
			}
		}
		throw new CardApplicationException("PACE: no data object " + Integer.toHexString(answerTag)); //$NON-NLS-1$
	}

	/**
	 * The steps of PACE: MSE:Set AT, the encrypted nonce, the mapping, the key agreement and the
	 * mutual authentication tokens; afterwards secure messaging is on.
	 *
	 * @throws CardAuthenticationFailedException
	 *             if the password is wrong (the tokens don't match)
	 */
	@Override
	public PaceOutputEstablishChannel establishPaceChannel(PaceInputEstablishChannel input)
			throws CardApplicationException {
		PACEInfo info = getPaceInfo();
		if (info == null) {
			throw new CardApplicationException("no PACE protocol supported by the card"); //$NON-NLS-1$
		}
		destroyPaceChannel();
		String protocol = info.getValueHolder().getChild(0).toDERObjectIdentifier().getId();
		Secret password = input.getPassword();
		if (password == null) {
			password = queryPin(null, PACKAGE.Messages.getMessage("NativePaceApplication.prompt", //$NON-NLS-1$
					input.getPinInfo().getLabel()));
		}
		try {
			KeyDerivationFunction kdf = protocol.endsWith(".2") ? new KeyDerivationFunctionAES128() //$NON-NLS-1$
					: protocol.endsWith(".3") ? new KeyDerivationFunctionAES192() : new KeyDerivationFunctionAES256(); //$NON-NLS-1$
			KeyAgreementFunction agreement = DomainParameters.create(info.getParameterId())
					.createKeyAgreementFunction();
			byte[] oid = new ASN1ObjectIdentifier(protocol).getEncoded();
			cmd(0x00, 0x22, 0xC1, 0xA4, concat(tlv(0x80, Arrays.copyOfRange(oid, 2, oid.length)),
					tlv(0x83, new byte[] { (byte) input.getPinInfo().getReference() }),
					input.getChat() == null ? new byte[0] : input.getChat().getEncoded()), -1);
			// the nonce, encrypted with the key of the password
			byte[] encryptedNonce = generalAuthenticate(false, 0, null, 0x80);
			byte[] kPi = kdf.deriveKey(new String(password.getChars()).getBytes(StandardCharsets.ISO_8859_1), null,
					KeyDerivationFunction.KDF_PI);
			agreement.setNonce(kdf.createCipher(Cipher.DECRYPT_MODE, null, kPi).doFinal(encryptedNonce));
			agreement.setIccMappingPublicKey(generalAuthenticate(false, 0x81, agreement.getIfdMappingPublicKeyData(),
					0x82));
			agreement.setIccEphemeralPublicKey(generalAuthenticate(false, 0x83,
					agreement.getIfdEphemeralPublicKeyData(), 0x84));
			byte[] secret = agreement.getSharedSecret();
			byte[] kEnc = kdf.deriveKey(secret, null, KeyDerivationFunction.KDF_ENC);
			byte[] kMac = kdf.deriveKey(secret, null, KeyDerivationFunction.KDF_MAC);
			byte[] tokenIcc = generalAuthenticate(true, 0x85,
					token(kdf, kMac, agreement.getIccEphemeralPublicKeyASN1(), protocol), 0x86);
			if (!MessageDigest.isEqual(tokenIcc, token(kdf, kMac, agreement.getIfdEphemeralPublicKeyASN1(), protocol))) {
				throw new CardAuthenticationFailedException("PACE: wrong authentication token of the card"); //$NON-NLS-1$
			}
			getConnectionState().setCardTransmitter(new SecureMessaging(getConnectionState().getCardTransmitter(), kdf,
					kEnc, kMac));
			establishedPinInfo = input.getPinInfo();
			establishedChat = input.getChat();
			return new PaceOutputEstablishChannel(efCardAccess, agreement.getIccEphemeralPublicKeyCompressed());
		} catch (GeneralSecurityException | IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * None: PACE is no PIN verification.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp"; //$NON-NLS-1$
	}

	/**
	 * The first PACEInfo of EF.CardAccess for a protocol done here, null if there is none; the
	 * file is read once.
	 */
	protected PACEInfo getPaceInfo() throws CardApplicationException {
		try {
			if (efCardAccess == null) {
				efCardAccess = readBinary(EF_CARD_ACCESS);
			}
			for (SecurityInfo info : SecurityInfos.FACTORY.create(ASN1Tools.create(efCardAccess)).getSecurityInfos()) {
				if (info instanceof PACEInfo && ((PACEInfo) info).getParameterId() != null
						&& info.getValueHolder().getChild(0).toDERObjectIdentifier().getId()
								.matches(ID_PACE_ECDH_GM.replace(".", "\\.") + "[234]")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return (PACEInfo) info;
				}
			}
			return null;
		} catch (CardFileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public boolean isNative() {
		return true;
	}

	@Override
	public boolean isPaceEstablished(IPinInfo pinInfo, CertificateHolderAuthorizationTemplate chat) {
		return establishedPinInfo != null && establishedPinInfo.equals(pinInfo) && Objects.equals(establishedChat, chat);
	}

	/**
	 * Establish the PACE channel with the password of the PIN info set, asked for.
	 */
	public void perform() throws CardApplicationException {
		establishPaceChannel(new PaceInputEstablishChannel(pinInfo, null, null));
	}

	/**
	 * End the PACE channel and reset the card.
	 */
	@Override
	public void reset() throws CardApplicationException {
		destroyPaceChannel();
		super.reset();
	}

	/**
	 * The password {@link #perform()} uses.
	 */
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	@Override
	public boolean supportsDestroy() {
		return true;
	}

	@Override
	public boolean supportsEid() {
		return false;
	}

	@Override
	public boolean supportsESign() {
		return false;
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return getPaceInfo() != null;
	}

	/**
	 * The authentication token: the MAC of the peer's ephemeral public key data object.
	 */
	private byte[] token(KeyDerivationFunction kdf, byte[] kMac, PublicKey publicKey, String protocol)
			throws GeneralSecurityException, IOException {
		publicKey.setIdentifier(protocol);
		return Arrays.copyOf(kdf.createMac(publicKey.getEncoded(), kMac).doFinal(), 8);
	}

}
