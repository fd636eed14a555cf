package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * The security attributes of a file (e.g. compact format, tag 8C), as put into the FCP of a new
 * file.
 */
public class AccessConditions extends TlvElementBasedObject {

	public AccessConditions(TlvElement element) {
		super(element);
	}

}
