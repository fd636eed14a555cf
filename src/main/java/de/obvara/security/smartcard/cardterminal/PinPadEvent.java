/*
 * An event type for pin pad activity; PinEntryApplication raises one for each key state change.
 * Every instance returns the same EventType, built from the class name, so listeners register once
 * for ID and tell the cases apart through getSubType, which holds one of the string constants
 * below.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;

public class PinPadEvent extends Event {

	final public static EventType ID = new EventType(PinPadEvent.class
			.getName());

	public final static String BACKSPACE_PRESSED = "backspacePressed";

	public final static String ALL_KEYS_CLEARED = "allKeysCleared";

	public final static String ENTER_PRESSED = "enterPressed";

	public final static String FINISHED_BY_TIMEOUT = "finishedByTimeout";

	public final static String CANCEL_PRESSED = "cancelPressed";

	public final static String KEY_PRESSED = "keyPressed";

	private final String subType;

	public PinPadEvent(Object src, String subType) {
		super(src);
		this.subType = subType;
	}

	public EventType getEventType() {
		return ID;
	}

	/**
	 * @return Returns the subType.
	 */
	public String getSubType() {
		return subType;
	}

}
