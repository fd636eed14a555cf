/*
 * Turns PIN states into localized labels through an IMessageBundle, falling back to the package's
 * default bundle when no bundle or a null bundle is given.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.IMessageBundle;

public class PinTools {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public static String getPinRetriesLabel(IPinInfo pinInfo, PinState pinState) {
		return getPinRetriesLabel(pinState, Msg);
	}

	public static String getPinRetriesLabel(PinState pinState,
			IMessageBundle messages) {
		if (messages == null) {
			messages = Msg;
		}
		// A negative count selects the unknown text, 0 the none text, and anything else the
		// available text with the count as its argument. A null pinState throws
		// NullPointerException.
		if (pinState.getRetries() < 0) {
			return messages.getString("PinState.retries.unknown", new Object[0]); //$NON-NLS-1$
		} else if (pinState.getRetries() == 0) {
			return messages.getString("PinState.retries.none", new Object[0]); //$NON-NLS-1$
		} else {
			return messages.getString("PinState.retries.available", //$NON-NLS-1$
					new Object[] { pinState.getRetries() });
		}
	}

	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo resetPinInfo, PinState resetPinState) {
		return getPinStateLabel(pinInfo, pinState, resetPinInfo, resetPinState,
				Msg);
	}

	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo resetPinInfo, PinState resetPinState,
			IMessageBundle messages) {
		if (messages == null) {
			messages = Msg;
		}
		String initKey = "reset-none"; //$NON-NLS-1$
		String resetInfoLabel = ""; //$NON-NLS-1$
		// The reset PIN counts only when both its info and its state are present; a verifiable
		// reset state wins over an initializable one, and otherwise "reset-none" stays.
		if ((resetPinInfo != null) && (resetPinState != null)) {
			if (resetPinState.isVerifiable()) {
				initKey = "reset-verifiable"; //$NON-NLS-1$
			} else if (resetPinState.isInitializable()) {
				initKey = "reset-initializable"; //$NON-NLS-1$
			}
			resetInfoLabel = resetPinInfo.getLabel();
		}
		// For example, a locked PIN with a verifiable reset PIN gives
		// "PinState.locked.reset-verifiable.label". A null state uses "unknown", and pinInfo must
		// not be null.
		return messages.getString("PinState." //$NON-NLS-1$
				+ (pinState == null ? "unknown" //$NON-NLS-1$
						: pinState.getId()) + "." //$NON-NLS-1$
				+ initKey + ".label", //$NON-NLS-1$
				new Object[] { pinInfo.getLabel(), resetInfoLabel });
	}

}
