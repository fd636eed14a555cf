package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;

/**
 * Base of the applications changing a PIN and resetting it with its resetting PIN (PUK). PINs not
 * given are asked for, a new one twice.
 */
public abstract class AbstractChangeCredentialApp extends CardApplicationAdapter {

	protected AbstractChangeCredentialApp() {
		super();
	}

	/**
	 * CHANGE REFERENCE DATA from <code>oldPin</code> to <code>newPin</code>.
	 */
	public void changeCredential(IPinInfo pinInfo, Secret oldPin, Secret newPin) throws CardApplicationException {
		if (pinInfo.getDirectory() != null) {
			selectDf(pinInfo.getDirectory(), false);
		}
		if (oldPin == null) {
			oldPin = queryPin(getMessage("AbstractChangeCredentialApp.title.old"), //$NON-NLS-1$
					getMessage("AbstractChangeCredentialApp.prompt.old", pinInfo.getLabel())); //$NON-NLS-1$
		}
		if (newPin == null) {
			newPin = queryNewPin(pinInfo);
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		sendRequest(cmd, cmd.create(pinInfo.getReference(), encodePin(pinInfo, oldPin), encodePin(pinInfo, newPin)));
		getConnectionState().setVerifiedPinInfo(pinInfo);
	}

	/**
	 * The new PIN, entered twice.
	 *
	 * @throws CardAuthenticationFailedException
	 *             if the two differ
	 */
	protected Secret queryNewPin(IPinInfo pinInfo) throws CardApplicationException {
		Secret newPin = queryPin(getMessage("AbstractChangeCredentialApp.title.new"), //$NON-NLS-1$
				getMessage("AbstractChangeCredentialApp.prompt.new", pinInfo.getLabel())); //$NON-NLS-1$
		Secret repeatPin = queryPin(getMessage("AbstractChangeCredentialApp.title.new"), //$NON-NLS-1$
				getMessage("AbstractChangeCredentialApp.prompt.repeat", pinInfo.getLabel())); //$NON-NLS-1$
		if (!LangTools.equals(newPin, repeatPin)) {
			throw new CardAuthenticationFailedException(getMessage("AbstractChangeCredentialApp.error.PinMismatch") //$NON-NLS-1$
					.getString());
		}
		return newPin;
	}

	/**
	 * RESET RETRY COUNTER of the PIN with its resetting PIN, setting <code>newPin</code> if
	 * given.
	 */
	public void resetCredential(IPinInfo pinInfo, Secret resettingPin, Secret newPin)
			throws CardApplicationException {
		IPinInfo resettingPinInfo = pinInfo.getResettingPinInfo();
		if (resettingPinInfo == null) {
			throw new CardApplicationException(pinInfo.getLabel() + " can't be reset"); //$NON-NLS-1$
		}
		if (pinInfo.getDirectory() != null) {
			selectDf(pinInfo.getDirectory(), false);
		}
		if (resettingPin == null) {
			resettingPin = queryPin(getMessage("AbstractChangeCredentialApp.title.reset"), //$NON-NLS-1$
					getMessage("AbstractChangeCredentialApp.prompt.old", resettingPinInfo.getLabel())); //$NON-NLS-1$
		}
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		byte[] resettingCode = encodePin(resettingPinInfo, resettingPin);
		sendRequest(cmd, newPin == null ? cmd.createWithResettingCode(pinInfo.getReference(), resettingCode) : cmd
				.create(pinInfo.getReference(), resettingCode, encodePin(pinInfo, newPin)));
	}

}
