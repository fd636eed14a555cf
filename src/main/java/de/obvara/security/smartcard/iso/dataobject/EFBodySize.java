/*
 * Typed wrapper for a TLV element with tag 0x80; it adds no accessors.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class EFBodySize extends TlvElementBasedObject {

	public static final int TAG = 0x80;

	public EFBodySize(TlvElement element) {
		super(element);
	}

}
