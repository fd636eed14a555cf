/*
 * Sets a new global PIN and a new QES PIN while the QES transport PIN is still active.
 * initializeCredential picks one of three paths: new PINs given literally, entry on a secure
 * PIN-entry reader, or software dialogs that collect and confirm both PINs and then hand them to
 * the literal path. The literal and SPE paths pair the first two supported PIN infos as global and
 * QSig, verify the matching transport PIN in its directory, and change each PIN. They then
 * increase the QES transport-PIN state file and clear the inherited cached check. When
 * EF.GLOBAL_TRANSPORT_PIN exists, the transport PIN is read from the card.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.string.CharacterTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InitializeCredentialMulticardApp extends
		CardOsInitializeCredentialApp {

	protected void basicInitializeCredentialsGui()
			throws CardApplicationException {
		// At least two supported PIN infos are needed; with fewer, next() throws
		// NoSuchElementException, and any beyond the second are ignored.
		Iterator iterator = getSupportedPinInfos().iterator();
		IPinInfo globalPinInfo = (IPinInfo) iterator.next();
		IPinInfo qsigPinInfo = (IPinInfo) iterator.next();
		// A first reference above 0x80, e.g. 0x81, swaps the pair so the second info is treated as
		// global; exactly 0x80 stays global.
		if (globalPinInfo.getReference() > 0x80) {
			IPinInfo temp = globalPinInfo;
			globalPinInfo = qsigPinInfo;
			qsigPinInfo = temp;
		}
		// A transport PIN stored on the card is used without asking; the user is prompted only
		// when CryptoTools.isEmpty reports nothing usable.
		Secret transportPin = getTransportPin(null);
		if (CryptoTools.isEmpty(transportPin)) {
			// no transport PIN on the card, ask the user for it
			transportPin = queryPin(getMsgTitleTransport(false),
					getMsgPromptTransport(false));
		}
		//
		// ask for the two new passwords
		//
		setPinInfo(globalPinInfo);
		// The current PIN info is set before each pair of queries. A mismatch between new and
		// repeated PIN aborts before anything is written to the card.
		Secret globalNewPin = queryPin(getMsgTitleNew(false),
				getMsgPromptNew(false));
		Secret globalRepeatPin = queryPin(getMsgTitleRepeat(false),
				getMsgPromptRepeat(false));
		if (!LangTools.equals(globalNewPin, globalRepeatPin)) {
			throw new CardAuthenticationFailedException(
					getMessage("AbstractInitializeCredentialApp.error.PinMismatch")
							.getString());
		}
		setPinInfo(qsigPinInfo);
		Secret qsigNewPin = queryPin(getMsgTitleNew(false),
				getMsgPromptNew(false));
		Secret qsigRepeatPin = queryPin(getMsgTitleRepeat(false),
				getMsgPromptRepeat(false));
		if (!LangTools.equals(qsigNewPin, qsigRepeatPin)) {
			throw new CardAuthenticationFailedException(
					getMessage("AbstractInitializeCredentialApp.error.PinMismatch")
							.getString());
		}
		// Array order is global then QSig, matching newPins[0] and newPins[1] in the literal path.
		basicInitializeCredentialsLiteral(transportPin, new Secret[] {
				globalNewPin, qsigNewPin });
	}

	protected void basicInitializeCredentialsLiteral(Secret transportPin,
			Secret[] newPins) throws CardApplicationException {
		// Once the state record shows the transport PIN as inactive, this returns without error.
		// That also applies when the GUI path calls it after the user has typed both PINs.
		if (!isQSigTransportPinActive()) {
			return;
		}
		// A missing transport PIN argument falls back to the card's EF.GLOBAL_TRANSPORT_PIN; if
		// that is absent too, initialization fails.
		if (CryptoTools.isEmpty(transportPin)) {
			transportPin = getTransportPin(null);
			if (CryptoTools.isEmpty(transportPin)) {
				throw new CardApplicationException("No transport PIN provided");
			}
		}
		Iterator iterator = getSupportedPinInfos().iterator();
		IPinInfo globalPinInfo = (IPinInfo) iterator.next();
		IPinInfo qsigPinInfo = (IPinInfo) iterator.next();
		if (globalPinInfo.getReference() > 0x80) {
			IPinInfo temp = globalPinInfo;
			globalPinInfo = qsigPinInfo;
			qsigPinInfo = temp;
		}
		// The state file is increased only after both changes succeed, so a failure leaves the
		// transport PIN reported as active. A failure in the QSig step can follow an already
		// changed global PIN.
		initializeGlobalPin(transportPin, newPins[0], globalPinInfo);
		initializeQSigPin(transportPin, newPins[1], qsigPinInfo);
		markPinsAsInitialized();
	}

	protected void basicInitializeCredentialsSpe()
			throws CardApplicationException {
		if (!isQSigTransportPinActive()) {
			return;
		}
		// Unlike the literal path, the SPE path never prompts in software for the transport PIN;
		// it must be stored on the card.
		Secret transportPin = getTransportPin(null);
		if (CryptoTools.isEmpty(transportPin)) {
			throw new CardApplicationException("No transport PIN provided");
		}
		Iterator iterator = getSupportedPinInfos().iterator();
		IPinInfo globalPinInfo = (IPinInfo) iterator.next();
		IPinInfo qsigPinInfo = (IPinInfo) iterator.next();
		if (globalPinInfo.getReference() > 0x80) {
			IPinInfo temp = globalPinInfo;
			globalPinInfo = qsigPinInfo;
			qsigPinInfo = temp;
		}
		// The new PINs are entered on the reader, so they never reach this code; marking follows
		// both changes as in the literal path.
		speInitializeGlobalPin(globalPinInfo, transportPin);
		speInitializeQSigPin(qsigPinInfo, transportPin);
		markPinsAsInitialized();
	}

	/**
	 * The arguments are label, reader name, minimum length, maximum length capped at 16, and SPE
	 * timeout. For example, a codec allowing 8 to 32 characters yields "8" and "16", and one
	 * allowing 6 to 12 yields "6" and "12".
	 */
	protected String[] getMsgPromptArgs(IPinInfo pinInfo) {
		String readername = getCard().getCardTerminal().getName();

		String minSize = String.valueOf(pinInfo.getPinCodec()
				.getMinCharacters());
		String maxSize = null;

		if (pinInfo.getPinCodec().getMaxCharacters() < 16) {
			maxSize = String.valueOf(pinInfo.getPinCodec().getMaxCharacters());
		} else {
			maxSize = String.valueOf(16);
		}
		String[] args = new String[] { pinInfo.getLabel(), readername, minSize,
				maxSize,
				String.valueOf(SmartcardEnvironment.get().getSpeTimeout()) };
		return args;
	}

	protected IMessage getMsgPromptDirect(String[] args) {
		// The localized text is rewrapped under the authentication prompt code, with this app and
		// the current PIN info as context objects; the next two methods do the same.
		final IMessage msg = Msg.getMessage(
				"InitializeCredentialMulticardApp.initializePinDirect", args);
		return MessageTools
				.createMessage(getMsgPromptCodeAuthentication(), msg
						.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptNew(String[] args) {
		final IMessage msg = Msg
				.getMessage(
						"InitializeCredentialMulticardApp.initializePinIndirectEnterNewPin",
						args);
		return MessageTools
				.createMessage(getMsgPromptCodeAuthentication(), msg
						.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptRepeat(String[] args) {
		final IMessage msg = Msg
				.getMessage(
						"InitializeCredentialMulticardApp.initializePinIndirectEnterRepeatNewPin",
						args);
		return MessageTools
				.createMessage(getMsgPromptCodeAuthentication(), msg
						.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * A transport entry gets one direct prompt; otherwise the new and repeat prompts follow, in
	 * that order. Both SPE methods pass false.
	 */
	protected IMessage[] getMsgPrompts(IPinInfo pinInfo,
			boolean transportPinEntry) {
		List<IMessage> m = new ArrayList<IMessage>(3);
		String[] args = getMsgPromptArgs(pinInfo);
		if (transportPinEntry) {
			m.add(getMsgPromptDirect(args));
		} else {
			m.add(getMsgPromptNew(args));
			m.add(getMsgPromptRepeat(args));
		}

		return (IMessage[]) m.toArray(new IMessage[m.size()]);
	}

	/**
	 * Return the card based transport PIN.
	 * <p>
	 * If the card holds no transport PIN file, null is returned and the
	 * transport PIN is expected to be provided by other means.
	 * 
	 * @return The card based transport PIN or null.
	 * @throws CardApplicationException
	 */
	protected Secret getTransportPin(IPinInfo pinInfo)
			throws CardApplicationException {
		// The whole binary EF is converted to characters and hidden in a Secret; a missing file
		// yields null instead of an exception, which callers treat as "ask elsewhere".
		try {
			CardFileSelector selector = getCardInfo().lookupFileSelector(
					"EF.GLOBAL_TRANSPORT_PIN");
			byte[] transportPin = getFileSystem().readBinary(selector);
			return Secret.hide(CharacterTools.toCharArray(transportPin));
		} catch (CardFileNotFoundException e) {
			return null;
		}
	}

	@Override
	public void initializeCredential() throws CardApplicationException {
		//
		// new PINs given literally, via SPE or via GUI
		//
		if (getNewPins() != null) {
			// getTransportPin() without arguments is an inherited overload, distinct from the
			// card-reading one below; if it is empty, the literal path falls back to the card.
			basicInitializeCredentialsLiteral(getTransportPin(),
					getNewPins());
		} else {
			// SPE takes precedence over dialogs; without SPE support, the enforcement setting
			// raises SpeRequiredException instead of prompting in software.
			if (isSpeSupported()) {
				basicInitializeCredentialsSpe();
			} else {
				if (isEnforceSPE()) {
					throw new SpeRequiredException();
				}
				basicInitializeCredentialsGui();
			}
		}
	}

	private void initializeGlobalPin(Secret transportPin, Secret pin,
			IPinInfo pinInfo) throws CardApplicationException {
		// The transport PIN is verified inside its own directory, skipping verify when the card
		// state already counts it as verified; only then is the new PIN set.
		IPinInfo pinInfoTransport = getCardInfo().lookupPinInfo(
				"PIN.Global.Transport");
		// select the directory of the transport PIN
		getFileSystem().selectDf(pinInfoTransport.getDirectory(), false);
		if (!isVerified(pinInfoTransport)) {
			cmdVerify(pinInfoTransport, transportPin);
		}
		cmdChangeCredential(pinInfo, pin);
	}

	protected void initializeQSigPin(Secret transportPin, Secret pin,
			IPinInfo pinInfo) throws CardApplicationException {
		// Same sequence as the global PIN, but using the QES transport PIN for verification.
		IPinInfo pinInfoTransport = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");
		// select the directory of the transport PIN
		getFileSystem().selectDf(pinInfoTransport.getDirectory(), false);
		if (!isVerified(pinInfoTransport)) {
			cmdVerify(pinInfoTransport, transportPin);
		}
		cmdChangeCredential(pinInfo, pin);
	}

	protected void speInitializeGlobalPin(IPinInfo pinInfo,
			Secret transportPin) throws CardApplicationException {
		IPinInfo pinInfoTransport = getCardInfo().lookupPinInfo(
				"PIN.Global.Transport");
		// select the directory of the transport PIN
		getFileSystem().selectDf(pinInfoTransport.getDirectory(), false);
		if (!isVerified(pinInfoTransport)) {
			cmdVerify(pinInfoTransport, transportPin);
		}
		IMessage[] msgPrompts = getMsgPrompts(pinInfo, false);
		IPinCodec pinCodec = pinInfo.getPinCodec();
		// The change-reference-data APDU carries only the codec template. sendModifyRequest lets
		// the reader insert the PIN using the new and repeat prompts, and the card product then
		// checks the response.
		ICmdChangeReferenceData cmdChangeCredential = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request = cmdChangeCredential.create(pinInfo
				.getReference(), pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				request, pinCodec, false, msgPrompts);
		getCardProduct().checkResponse(request, response);
	}

	protected void speInitializeQSigPin(IPinInfo pinInfo, Secret transportPin)
			throws CardApplicationException {
		IPinInfo pinInfoTransport = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");
		// select the directory of the transport PIN
		getFileSystem().selectDf(pinInfoTransport.getDirectory(), false);
		if (!isVerified(pinInfoTransport)) {
			cmdVerify(pinInfoTransport, transportPin);
		}
		IMessage[] msgPrompts = getMsgPrompts(pinInfo, false);
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdChangeReferenceData cmdChangeCredential = getCommand(ICmdChangeReferenceData.class);
		// The same template-only request as for the global PIN: the reader supplies the QES PIN,
		// and the card product checks the response.
		RequestAPDU request = cmdChangeCredential.create(pinInfo
				.getReference(), pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				request, pinCodec, false, msgPrompts);
		getCardProduct().checkResponse(request, response);
	}
}
