/*
 * Reports a failed PIN authentication and turns the stored status pair into a user-facing text by
 * choosing a bundle key per known sw1/sw2 combination, with a generic Failed text for the rest.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.tools.message.IMessageBundle;

/**
 * The PIN based authentication against a card has failed for some reason.
 * 
 */
public class CardAuthenticationFailedException extends CardAuthenticationException {

	private static final IMessageBundle Msg = PACKAGE.Messages;
		
	public CardAuthenticationFailedException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	public CardAuthenticationFailedException(String message) {
		// The 0/0 pair marks a message-only failure, so getLocalizedMessage returns this message
		// instead of a bundle text.
		super(0, 0, message);
	}

	@Override
	public String getLocalizedMessage() {
		int sw1 = getSw1();
		int sw2 = getSw2();
		if (sw1 == 0x00 && sw2 == 0x00) {
			return super.getLocalizedMessage();
		}
		switch (sw1) {
		case 0x63:
			// Only sw2 from 0xC0 to 0xCF carries a retry count, in the low four bits: 0xC2 gives 2
			// tries left; other sw2 values break out to the generic Failed text at the end.
			if (sw2 >= 0xc0 && sw2 < 0xd0) {
				int triesLeft = sw2 & 0x0f;
				return Msg.getString(
						"CardAuthenticationFailedException.FailedRetries", triesLeft);
			}
			break;
		case 0x64:
			switch (sw2) {
			case 0x00:
				return Msg
						.getString("CardAuthenticationFailedException.Timeout");
			case 0x01:
				return Msg.getString("CardAuthenticationFailedException.Canceled");
			case 0x02:
				return Msg
						.getString("CardAuthenticationFailedException.NewPinsDontMatch");
			case 0x03:
				return Msg
						.getString("CardAuthenticationFailedException.PinWrongLength");
			case 0x04:
				return Msg.getString("CardAuthenticationFailedException.PinFirewall");
			}
			return Msg.getString("CardAuthenticationFailedException.Failed");
		case 0x69:
			switch (sw2) {
			case 0x82:
				return Msg
						.getString("CardAuthenticationFailedException.PinPukMaxUsageExceeded");
			case 0x83:
			// 0x83 and 0x84 fall through to one shared PinBlocked text.
			case 0x84:
				return Msg.getString("CardAuthenticationFailedException.PinBlocked");
			case 0x85:
				return Msg.getString("CardAuthenticationFailedException.6985");
			}
			return Msg.getString("CardAuthenticationFailedException.Failed");
		case 0x6a:
			switch (sw2) {
			case 0x87:
				return Msg
						.getString("CardAuthenticationException.PinWrongLength");
			}
			return Msg.getString("CardAuthenticationFailedException.Failed");
		}
		// Reached for any sw1 without its own case, and for 0x63 when sw2 lies outside the retry
		// range.
		return Msg.getString("CardAuthenticationFailedException.Failed");
	}
}
