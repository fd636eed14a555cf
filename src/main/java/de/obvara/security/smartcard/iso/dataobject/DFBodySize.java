/*
 * Typed wrapper for a TLV element with tag 0x81; it adds no accessors.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class DFBodySize extends TlvElementBasedObject {

	public static final int TAG = 0x81;

	public DFBodySize(TlvElement element) {
		super(element);
	}

}
