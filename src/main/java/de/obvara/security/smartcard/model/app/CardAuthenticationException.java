package de.obvara.security.smartcard.model.app;

import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.message.IMessageBundle;

/**
 * Base class for exceptions when performing pin based authentication against a
 * card.
 * 
 */
public abstract class CardAuthenticationException extends CardStatusCodeException {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * initCause works here only because no cause was passed to super. Subclasses cannot set
	 * another cause afterwards.
	 */
	public CardAuthenticationException(int sw1, int sw2) {
		super(sw1, sw2);
		initCause(new KnownReason());
	}

	public CardAuthenticationException(int sw1, int sw2, String message) {
		super(sw1, sw2, message);
		initCause(new KnownReason());
	}

	/**
	 * The number of retries left or -1, if this information is not available.
	 * 
	 * @return The retry count.
	 */
	public int getRetriesLeft() {
		final int sw1 = getSw1();
		final int sw2 = getSw2();
		// ISO 7816 counter status 63Cx: the low nibble gives the retries. For example, 0x63C2
		// gives 2. Any other status gives -1.
		if (sw1 == 0x63 && sw2 >= 0xC0 && sw2 < 0xd0) {
			return sw2 & 0x0F;
		}
		return -1;
	}

	public boolean isPINBlocked() {
		return (getSw1() == 0x69 && getSw2() == 0x83);
	}

}
