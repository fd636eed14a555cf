/*
 * Base for TLV objects whose value is one unsigned size number. It reads the whole value as a
 * big-endian integer.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public abstract class AbstractSize extends TlvElementBasedObject {

	public AbstractSize(TlvElement element) {
		super(element);
	}

	public int getSize() {
		// All value bytes are combined big-endian. For example, the value 01 00 gives 256.
		return ByteArrayTools.toBigEndianInt(getElement().getValue(), 0,
				getElement().getLength());
	}

}
