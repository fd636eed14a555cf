package de.obvara.security.smartcard.environment;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.pcsc.PCSCCardSystem;

/**
 * The settings of the smartcard use (secure PIN entry on a PIN pad is used where there is one,
 * but not enforced; 30 s to enter a PIN there) and the card system (PC/SC) of the program.
 */
public class SmartcardEnvironment {

	private static final SmartcardEnvironment ACTIVE = new SmartcardEnvironment();

	public static SmartcardEnvironment get() {
		return ACTIVE;
	}

	private ICardSystem cardSystem;

	private final boolean disableSPE = false;

	private final boolean enforceSPE = false;

	private final int speTimeout = 30;

	protected SmartcardEnvironment() {
		super();
	}

	/**
	 * The card system, the PC/SC service.
	 *
	 * @throws CardException
	 *             if the PC/SC service is not available
	 */
	public synchronized ICardSystem getCardSystem() throws CardException {
		if (cardSystem == null) {
			cardSystem = new PCSCCardSystem();
		}
		return cardSystem;
	}

	/**
	 * The seconds a PIN pad waits for the PIN.
	 */
	public int getSpeTimeout() {
		return speTimeout;
	}

	/**
	 * True if PINs are never entered on the PIN pad of a reader (secure PIN entry).
	 */
	public boolean isDisableSPE() {
		return disableSPE;
	}

	/**
	 * True if PINs must be entered on the PIN pad of a reader.
	 */
	public boolean isEnforceSPE() {
		return enforceSPE;
	}





}
