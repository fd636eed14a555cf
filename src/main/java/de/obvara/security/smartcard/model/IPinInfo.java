package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

/**
 * The description of a PIN on a card: its label, reference, coding and the
 * PIN that resets it.
 */
public interface IPinInfo {

	/**
	 * The DF the PIN belongs to, selected before the PIN is used; null for any.
	 */
	public default CardFileSelector getDirectory() {
		return null;
	}

	public String getLabel();

	public IPinCodec getPinCodec();

	/**
	 * The reference of the PIN in VERIFY and the other PIN commands.
	 */
	public int getReference();

	/**
	 * The PIN that resets this one, or null if there is none.
	 */
	public IPinInfo getResettingPinInfo();

	/**
	 * @return true if this PIN resets others (a PUK)
	 */
	public boolean isResetPinInfo();
}
