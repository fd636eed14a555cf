/*
 * Typed wrapper that exposes a TLV element's value bytes as a DF name.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class DFName extends TlvElementBasedObject {

	public DFName(TlvElement element) {
		super(element);
	}

	public byte[] getName() {
		return getElement().getValue();
	}
}
