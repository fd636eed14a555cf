/*
 * Wraps a life cycle status element with tag 0x8A and tests bit 0 of its first byte for
 * activation.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class LifeCycleStatus extends TlvElementBasedObject {

	public static final int TAG = 0x8A;

	public LifeCycleStatus(TlvElement element) {
		super(element);
	}

	public boolean isActivated() {
		// Only bit 0 counts, so 0x05 is activated and 0x04 is not.
		return (getFirstByte() & 0x01) != 0;
	}
}
