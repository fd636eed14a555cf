package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

/**
 * The file control parameters (FCP template, tag 62) a SELECT returns.
 */
public class FCP extends TlvElementBasedComposite {

	public static final int TAG = 0x62;

	public FCP(TlvElement element) {
		super(element);
	}

	/**
	 * The file descriptor (tag 82), or null.
	 */
	public FileDescriptor getFileDescriptor() {
		TlvElement element = getElementTagged(FileDescriptor.TAG);
		return element == null ? null : new FileDescriptor(element);
	}

}
