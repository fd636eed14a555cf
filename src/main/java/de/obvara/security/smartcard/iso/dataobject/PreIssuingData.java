package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * The pre-issuing data (tag 46) of the card data: manufacturer specific bytes.
 */
public class PreIssuingData extends TlvElementBasedObject {

	public PreIssuingData(TlvElement element) {
		super(element);
	}

}
