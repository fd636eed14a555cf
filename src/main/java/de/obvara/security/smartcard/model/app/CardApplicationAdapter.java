package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.FeatureList;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.CardPublicKeyCertificate;
import de.obvara.security.smartcard.model.CommonCardProduct;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardInfo;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdInternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.TaggedAttribute;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.ClassTools;

import jakarta.annotation.PostConstruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Base of the applications working with the card's files, PINs and keys: file selection and
 * reading, PIN verification (with the PIN pad of the reader if there is one), the card holder
 * certificates of the bindings and the security environment for the key operations.
 */
public abstract class CardApplicationAdapter extends AbstractCardApplication implements ICardHolderApplication,
		IFileSystemApplication {

	private static final Attribute ATTR_CERTIFICATES = new Attribute("certificates"); //$NON-NLS-1$

	private static final Attribute ATTR_RECORDS = new Attribute("records"); //$NON-NLS-1$

	/**
	 * The data read at most by one READ BINARY (Le 00).
	 */
	private static final int MAX_READ = 256;

	private ICardHolderCertificate cardHolderCertificate;

	private final List<ICardHolderCertificate> supportedCardHolderCertificates = new ArrayList<>();

	private int restrictionCount = -1;

	protected CardApplicationAdapter() {
		super();
	}

	/**
	 * Verify the PIN of the card holder certificate unless it is verified: with the PIN given, on
	 * the PIN pad, or with the PIN asked for.
	 *
	 * @throws SpeRequiredException
	 *             if the PIN pad must be used but there is none
	 */
	@Override
	public void authenticate() throws CardApplicationException {
		IPinInfo pinInfo = getAuthenticationPinInfo();
		if (pinInfo == null || isVerified(pinInfo)) {
			return;
		}
		if (pinInfo.getDirectory() != null) {
			selectDf(pinInfo.getDirectory(), false);
		}
		Secret pin = getAuthenticationPin();
		if (pin == null && isSpeSupported()) {
			IPinEntryApplication pinEntry = getPinEntryApplication();
			IPinCodec codec = pinInfo.getPinCodec();
			if (pinEntry.supportsPinVerify(codec)) {
				ICmdVerify cmd = getCommand(ICmdVerify.class);
				RequestAPDU request = cmd.create(pinInfo.getReference(), codec.getTemplate());
				ResponseAPDU response = pinEntry.sendVerifyRequest(request, codec, getAuthenticationMessage(pinInfo,
						true));
				getCardProduct().checkResponse(request, response);
				getConnectionState().setVerifiedPinInfo(pinInfo);
				return;
			}
		}
		if (pin == null) {
			if (isEnforceSPE()) {
				throw new SpeRequiredException();
			}
			pin = queryPin(null, getAuthenticationMessage(pinInfo, false));
		}
		cmdVerify(pinInfo, pin);
	}

	/**
	 * Send <code>data</code> in an APDU of its own.
	 */
	protected ResponseAPDU cmd(int cla, int ins, int p1, int p2, byte[] data, int le)
			throws CardApplicationException {
		return sendRequest(null, new RequestAPDU(cla, ins, p1, p2, data, le, false));
	}

	/**
	 * CHANGE REFERENCE DATA of the verified PIN to <code>newPin</code>.
	 */
	protected void cmdChangeCredential(IPinInfo pinInfo, Secret newPin) throws CardApplicationException {
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		sendRequest(cmd, cmd.create(pinInfo.getReference(), encodePin(pinInfo, newPin)));
		getConnectionState().setVerifiedPinInfo(pinInfo);
	}

	protected ResponseAPDU cmdInternalAuthenticate(byte[] data, int le) throws CardApplicationException {
		ICmdInternalAuthenticate cmd = getCommand(ICmdInternalAuthenticate.class);
		return sendRequest(cmd, cmd.create(data, le));
	}

	/**
	 * MSE SET of the key for the operation of <code>mechanism</code> (AT, DST or CT template),
	 * with its algorithm reference if it has one.
	 */
	protected void cmdMseSetTemplate(IMechanism mechanism, int keyReference) throws CardApplicationException {
		int usage;
		switch (mechanism.getOperation()) {
		case "AT": //$NON-NLS-1$
			usage = 0xA4;
			break;
		case "DST": //$NON-NLS-1$
			usage = 0xB6;
			break;
		default:
			usage = 0xB8;
			break;
		}
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		byte[] key = { (byte) keyReference };
		sendRequest(cmd, mechanism.getAlgorithmReference() < 0 ? cmd.createSetComponentKey(usage, key)
				: cmd.createSetComponentKeyAlgoRef(usage, key, mechanism.getAlgorithmReference()));
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createComputeDigitalSignature(data));
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] data, int paddingIndicator, int le)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createDecipher(data, paddingIndicator, le));
	}

	/**
	 * VERIFY of <code>pin</code>; the PIN counts as verified afterwards.
	 */
	protected void cmdVerify(IPinInfo pinInfo, Secret pin) throws CardApplicationException {
		ICmdVerify cmd = getCommand(ICmdVerify.class);
		sendRequest(cmd, cmd.create(pinInfo.getReference(), encodePin(pinInfo, pin)));
		getConnectionState().setVerifiedPinInfo(pinInfo);
	}

	/**
	 * The mechanism of the card holder's private key that comes first in
	 * {@link #getMechanismPrecedence()}, or null.
	 */
	protected IMechanism detectMechanism() {
		List<IMechanism> mechanisms = getCardHolderCertificate().getPrivateKeyInfo().getMechanisms();
		for (String operation : getMechanismPrecedence()) {
			for (IMechanism mechanism : mechanisms) {
				if (operation.equals(mechanism.getOperation())) {
					return mechanism;
				}
			}
		}
		return null;
	}

	protected byte[] encodePin(IPinInfo pinInfo, Secret pin) throws CardApplicationException {
		try {
			return pinInfo.getPinCodec().encode(pin.getChars());
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
	}

	private IMessage getAuthenticationMessage(IPinInfo pinInfo, boolean userPresence) {
		if (getAuthenticationPrompt() != null) {
			return MessageTools.createMessage(getMsgPromptCodeAuthentication(), getAuthenticationPrompt());
		}
		return CardApplicationTools.getAuthenticationPrompt(getCard(), pinInfo, getCardHolderCertificate(),
				userPresence);
	}

	/**
	 * The PIN of the card holder certificate, null if there is none.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return cardHolderCertificate == null ? null : cardHolderCertificate.getPinInfo();
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}

	public ICardInfo getCardInfo() {
		return getCardProduct().getCardInfo();
	}

	/**
	 * "RSA" or "ECDSA" for the key of the card holder certificate.
	 */
	protected String getEncryptionAlgorithmName() {
		String algorithm = getCardHolderCertificate().getPublicKey().getAlgorithm();
		return "EC".equals(algorithm) ? "ECDSA" : algorithm; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IFileSystemApplication getFileSystem() {
		return this;
	}

	/**
	 * The operations ("AT", "DST", "CT") this application uses keys for, the preferred first.
	 */
	protected String[] getMechanismPrecedence() {
		return new String[0];
	}

	/**
	 * A message of the card product's bundle.
	 */
	protected IMessage getMessage(String key, Object... args) {
		IMessageBundle bundle = getCardProduct() instanceof IMessageBundleSupport ? ((IMessageBundleSupport) getCardProduct())
				.getMessageBundle() : de.obvara.security.smartcard.model.PACKAGE.Messages;
		return bundle.getMessage(key, args);
	}

	/**
	 * The code of the messages asking for the PIN to authenticate.
	 */
	protected String getMsgPromptCodeAuthentication() {
		return getMsgPromptCodePrefix() + ".authentication"; //$NON-NLS-1$
	}

	protected String getMsgPromptCodePrefix() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	protected IPinEntryApplication getPinEntryApplication() throws CardApplicationException {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection()).createCardApplication(
				getCardConnection(), IPinEntryApplication.class);
	}

	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	@Override
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		return supportedCardHolderCertificates;
	}

	/**
	 * The PINs of the bindings.
	 */
	public List<IPinInfo> getSupportedPinInfos() {
		Set<IPinInfo> result = new LinkedHashSet<>();
		if (getCardApplicationInfo() != null) {
			for (CardApplicationBinding binding : getCardApplicationInfo().getBindings()) {
				if (binding.getPinInfo() != null) {
					result.add(binding.getPinInfo());
				}
			}
		}
		return new ArrayList<>(result);
	}

	/**
	 * Read the certificates of the bindings the product accepts; the first is the card holder
	 * certificate until another is set.
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		supportedCardHolderCertificates.clear();
		if (getCardApplicationInfo() == null) {
			return;
		}
		for (CardApplicationBinding binding : getCardApplicationInfo().getBindings()) {
			if (binding.getCertificateInfo() != null) {
				CardHolderCertificate certificate = readCardHolderCertificate(binding.getCertificateInfo());
				if (!(getCardProduct() instanceof CommonCardProduct)
						|| ((CommonCardProduct) getCardProduct()).acceptCardHolderCertificate(certificate)) {
					supportedCardHolderCertificates.add(certificate);
				}
			}
		}
		if (cardHolderCertificate == null && !supportedCardHolderCertificates.isEmpty()) {
			cardHolderCertificate = supportedCardHolderCertificates.get(0);
		}
	}

	/**
	 * True if a PIN pad may be used: SPE is not disabled and the reader offers PIN verification.
	 */
	protected boolean isSpeSupported() throws CardApplicationException {
		if (isDisableSPE()) {
			return false;
		}
		FeatureList features = CardTerminalTools.getFeatureList(getCardConnection());
		return features.getVerifyPinDirect() != 0 || features.getVerifyPinStart() != 0;
	}

	/**
	 * True if the PIN was verified on this connection since the DF was last changed.
	 */
	protected boolean isVerified(IPinInfo pinInfo) {
		return pinInfo.equals(getConnectionState().getVerifiedPinInfo());
	}

	private CardFileNotFoundException notFound(CardFileSelector selector) {
		return new CardFileNotFoundException(0x6A, 0x82, "no file " + selector); //$NON-NLS-1$
	}

	/**
	 * Ask for a PIN: with the password provider set, else with the title and prompt given.
	 *
	 * @throws CardAuthenticationCanceledException
	 *             if none is entered
	 */
	protected Secret queryPin(IMessage title, IMessage prompt) throws CardApplicationException {
		Secret pin = null;
		IPasswordProvider provider = getPasswordProvider();
		if (provider != null) {
			pin = provider.getPassword();
		} else {
			RequestPassword request = new RequestPassword(null);
			request.setTitle(title);
			request.setMessage(prompt);
			request.enter();
			try {
				pin = request.get();
			} catch (CancellationException | ExecutionException e) {
				pin = null;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				request.cancel();
			}
		}
		if (pin == null) {
			throw new CardAuthenticationCanceledException();
		}
		return pin;
	}

	@Override
	public byte[] readBinary(CardFileSelector selector) throws CardApplicationException {
		CardFileId sfi = shortId(selector);
		selectEf(selector, false);
		ICmdReadBinary cmd = getCommand(ICmdReadBinary.class);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			ResponseAPDU response;
			try {
				response = sendRequest(cmd, cmd.create(sfi, out.size(), 0));
			} catch (CardStatusCodeException e) {
				// a card may answer a read at the end with "wrong offset"
				if (out.size() > 0 && e.getSw1() == 0x6B) {
					break;
				}
				throw e;
			}
			byte[] data = response.getData();
			out.writeBytes(data);
			if (data.length < MAX_READ || response.getSw() == 0x6282) {
				break;
			}
		}
		return out.toByteArray();
	}

	/**
	 * The certificate of <code>info</code> with the CA certificates it names.
	 */
	protected CardHolderCertificate readCardHolderCertificate(ICardHolderCertificateInfo info)
			throws CardApplicationException {
		Set<ICardPublicKeyCertificate> caCertificates = new LinkedHashSet<>();
		for (ICardCertificateInfo caInfo : info.getCACertificateInfos()) {
			caCertificates.add(new CardPublicKeyCertificate(readCertificate(caInfo), getCard(), caInfo));
		}
		return new CardHolderCertificate(readCertificate(info), getCard(), info, caCertificates);
	}

	/**
	 * The X.509 certificate in the file of <code>info</code>, read once per card.
	 */
	protected X509Certificate readCertificate(ICardCertificateInfo info) throws CardApplicationException {
		TaggedAttribute key = new TaggedAttribute(ATTR_CERTIFICATES, info.getSelector());
		X509Certificate certificate = (X509Certificate) getCard().getAttribute(key);
		if (certificate == null) {
			try {
				certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate( //$NON-NLS-1$
						new ByteArrayInputStream(readBinary(info.getSelector())));
			} catch (CertificateException e) {
				throw CardApplicationException.create("no certificate in " + info.getSelector(), e); //$NON-NLS-1$
			}
			getCard().setAttribute(key, certificate);
		}
		return certificate;
	}

	@Override
	public byte[] readRecord(CardFileSelector selector, int recordNumber) throws CardApplicationException {
		CardFileId sfi = shortId(selector);
		selectEf(selector, false);
		ICmdReadRecord cmd = getCommand(ICmdReadRecord.class);
		return sendRequest(cmd, cmd.create(sfi, recordNumber, 0)).getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public byte[] readRecordCached(CardFileSelector selector, int recordNumber) throws CardApplicationException {
		Map<String, byte[]> records;
		synchronized (getCard()) {
			records = (Map<String, byte[]>) getCard().getAttribute(ATTR_RECORDS);
			if (records == null) {
				records = new HashMap<>();
				getCard().setAttribute(ATTR_RECORDS, records);
			}
		}
		String key = selector + "#" + recordNumber; //$NON-NLS-1$
		byte[] record = records.get(key);
		if (record == null) {
			record = readRecord(selector, recordNumber);
			records.put(key, record);
		}
		return record;
	}

	/**
	 * SELECT of the file: a DF name directly, a file identifier in the current DF, a path step
	 * by step from the MF or its DF name. Nothing is sent for an SFI.
	 */
	private CardFileInfo select(CardFileSelector selector, boolean ef, boolean fcp) throws CardApplicationException {
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		int resultType = cmd.getResultType(fcp);
		if (selector instanceof CardFileName) {
			return cmd.createCardFileInfo(sendRequest(cmd, cmd.createSelectDfName((CardFileName) selector,
					resultType)));
		}
		List<CardFileId> ids;
		CardFileInfo info;
		if (selector instanceof CardFileId) {
			ids = List.of((CardFileId) selector);
			info = null;
		} else {
			CardFilePath path = (CardFilePath) selector;
			ids = path.getFileIds();
			info = cmd.createCardFileInfo(sendRequest(cmd, path.getBase() == null ? cmd.createSelectMf(resultType)
					: cmd.createSelectDfName(path.getBase(), resultType)));
		}
		for (int i = 0; i < ids.size() && !ids.get(i).isShort(); i++) {
			RequestAPDU request = ef && i == ids.size() - 1 ? cmd.createSelectChildEf(ids.get(i), resultType) : cmd
					.createSelectChildDf(ids.get(i), resultType);
			info = cmd.createCardFileInfo(sendRequest(cmd, request));
		}
		return info;
	}

	@Override
	public CardFileInfo selectDf(CardFileSelector selector, boolean fcp) throws CardApplicationException {
		if (selector == null) {
			throw notFound(selector);
		}
		ConnectionState state = getConnectionState();
		if (selector.equals(state.getCurrentDf())) {
			return state.getCurrentDfFileInfo();
		}
		CardFileInfo info = select(selector, false, fcp);
		state.setCurrentDf(selector, info);
		state.setCurrentEf(null, null);
		return info;
	}

	@Override
	public CardFileInfo selectEf(CardFileSelector selector, boolean fcp) throws CardApplicationException {
		if (selector == null) {
			throw notFound(selector);
		}
		ConnectionState state = getConnectionState();
		if (selector.equals(state.getCurrentEf())) {
			return state.getCurrentEfFileInfo();
		}
		CardFileSelector parent = selector.getParent();
		CardFileInfo info = null;
		if (shortId(selector) != null) {
			if (parent != null) {
				selectDf(parent, false);
			}
		} else if (parent != null && parent.equals(state.getCurrentDf())) {
			List<CardFileId> ids = ((CardFilePath) selector).getFileIds();
			info = select(ids.get(ids.size() - 1), true, fcp);
		} else {
			info = select(selector, true, fcp);
			if (parent != null) {
				state.setCurrentDf(parent, null);
			}
		}
		state.setCurrentEf(selector, info);
		return info;
	}

	@Override
	public void setCardHolderCertificate(ICardHolderCertificate cardHolderCertificate) {
		this.cardHolderCertificate = cardHolderCertificate;
	}

	public void setRestrictionCount(int restrictionCount) {
		this.restrictionCount = restrictionCount;
	}

	/**
	 * The SFI the selector ends with, or null.
	 */
	private CardFileId shortId(CardFileSelector selector) {
		if (selector instanceof CardFileId && ((CardFileId) selector).isShort()) {
			return (CardFileId) selector;
		}
		if (selector instanceof CardFilePath && ((CardFilePath) selector).isShort()) {
			List<CardFileId> ids = ((CardFilePath) selector).getFileIds();
			return ids.get(ids.size() - 1);
		}
		return null;
	}

}
