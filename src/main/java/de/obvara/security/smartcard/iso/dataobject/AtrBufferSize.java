/*
 * Wraps a composite TLV element with tag 0xE0 whose children are reached through the composite
 * base class.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

public class AtrBufferSize extends TlvElementBasedComposite {

	public static final int TAG = 0xE0;

	public AtrBufferSize(TlvElement element) {
		super(element);
	}

}
