package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;

/**
 * Base of the applications replacing the transport PIN of a new card by the card holder's PIN.
 * The PINs are given (transport PIN, new PINs) or asked for.
 */
public abstract class AbstractInitializeCredentialApp extends CardApplicationAdapter {

	private IPinInfo pinInfo;

	private Secret transportPin;

	private Secret[] newPins;

	protected AbstractInitializeCredentialApp() {
		super();
	}

	private IMessage getMsg(String kind, String what, boolean spe) {
		return getMessage("AbstractInitializeCredentialApp." + kind + "." + what + (spe ? ".spe" : ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				getPinInfo() == null ? "" : getPinInfo().getLabel()); //$NON-NLS-1$
	}

	/**
	 * The prompts for the PIN pad (<code>spe</code>) or for the dialog.
	 */
	protected IMessage getMsgPromptNew(boolean spe) {
		return getMsg("prompt", "new", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IMessage getMsgPromptRepeat(boolean spe) {
		return getMsg("prompt", "repeat", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IMessage getMsgPromptTransport(boolean spe) {
		return getMsg("prompt", "transport", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IMessage getMsgTitleNew(boolean spe) {
		return getMsg("title", "new", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IMessage getMsgTitleRepeat(boolean spe) {
		return getMsg("title", "repeat", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IMessage getMsgTitleTransport(boolean spe) {
		return getMsg("title", "transport", spe); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The new PINs given, null to ask for them.
	 */
	public Secret[] getNewPins() {
		return newPins;
	}

	/**
	 * The PIN to initialize.
	 */
	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	/**
	 * The transport PIN given, null to ask for it.
	 */
	public Secret getTransportPin() {
		return transportPin;
	}

	/**
	 * Verify the transport PIN and set the new PIN (the first of the PINs given) for the PIN (by
	 * default the first of the bindings).
	 *
	 * @throws SpeRequiredException
	 *             if the PINs are to be asked for but the PIN pad must be used
	 */
	public void initializeCredential() throws CardApplicationException {
		if (getPinInfo() == null) {
			setPinInfo(getSupportedPinInfos().get(0));
		}
		if (getNewPins() == null && isEnforceSPE()) {
			throw new SpeRequiredException();
		}
		IPinInfo info = getPinInfo();
		if (info.getDirectory() != null) {
			selectDf(info.getDirectory(), false);
		}
		Secret transport = getTransportPin();
		if (CryptoTools.isEmpty(transport)) {
			transport = queryPin(getMsgTitleTransport(false), getMsgPromptTransport(false));
		}
		Secret newPin;
		if (getNewPins() != null) {
			newPin = getNewPins()[0];
		} else {
			newPin = queryPin(getMsgTitleNew(false), getMsgPromptNew(false));
			if (!LangTools.equals(newPin, queryPin(getMsgTitleRepeat(false), getMsgPromptRepeat(false)))) {
				throw new CardAuthenticationFailedException(getMessage(
						"AbstractInitializeCredentialApp.error.PinMismatch").getString()); //$NON-NLS-1$
			}
		}
		if (!isVerified(info)) {
			cmdVerify(info, transport);
		}
		cmdChangeCredential(info, newPin);
	}

	public void setNewPins(Secret[] newPins) {
		this.newPins = newPins;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	public void setTransportPin(Secret transportPin) {
		this.transportPin = transportPin;
	}

}
