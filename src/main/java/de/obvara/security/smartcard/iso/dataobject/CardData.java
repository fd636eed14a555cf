/*
 * Wraps the composite element with tag 0x66 and exposes its nested child with tag 0x46 as
 * PreIssuingData.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

/**
 * TLV element holding card specific data.
 * 
 */
public class CardData extends TlvElementBasedComposite {

	public static final int TAG = 0x66;

	public CardData(TlvElement element) {
		super(element);
	}

	public PreIssuingData getPreIssuingData() {
		TlvElement element = getElementTagged(0x46);
		// Null when no child with tag 0x46 exists.
		return element == null ? null : new PreIssuingData(element);
	}

}
