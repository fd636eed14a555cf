/*
 * Defines the tag 0x85 for a file status element and bit masks for its flags, from 0x80 down to
 * 0x10.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

public class FileStatus extends TlvElementBasedObject {

	public static final int TAG = 0x85;

	public static final int STATUS_DEACTIVATION_FLAG = 0x01 << 7;

	public static final int STATUS_DEACTIVATION_MODE = 0x01 << 6;

	public static final int STATUS_TERMINATION_FLAG = 0x01 << 5;

	public static final int STATUS_DEATH_ENABLE = 0x01 << 4;

	public static final int STATUS_CHECKSUM = 0x00;

	public FileStatus(TlvElement element) {
		super(element);
	}

}
