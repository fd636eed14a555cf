/*
 * Builds CREATE FILE requests for a directory file or a transparent elementary file. Each builder
 * fills a TLV template with size, descriptor, file id and access-condition elements. It encodes
 * that template, wraps the encoding in one FCP-tagged element, and sends it as the data of an
 * instruction 0xE0 request with P1 and P2 zero. The closed flag only adds bit 0x40 to the
 * descriptor byte.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.iso.dataobject.DFBodySize;
import de.obvara.security.smartcard.iso.dataobject.EFBodySize;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The CREATE FILE command to create new information or directory files.
 */
public class ISOCmdCreate extends AbstractCmd implements ICmdCreate {

	public ISOCmdCreate() {
		super();
	}

	public RequestAPDU createCreateDirectory(CardFileId fileId, boolean isClosed) {
		TlvTemplate template = new TlvTemplate();
		// The directory size is fixed at the two bytes 0x08 0x00 and is not taken from any
		// argument.
		template.addElement(new Iso7816SimpleElement(DFBodySize.TAG, new byte[] { 0x08,
				0x00 })); // total allocated space
		int value = 0x38;
		if (isClosed) {
			// Sets bit 0x40, so a closed directory gets descriptor 0x78 instead of 0x38.
			value = value | 0x40;
		}
		template.addElement(new Iso7816SimpleElement(FileDescriptor.TAG, new byte[] { (byte) value })); //file descriptor
		template.addElement(new Iso7816SimpleElement(FileID.TAG, fileId.getBytes())); //file id
		template.addElement(new Iso7816SimpleElement(0x85, new byte[] { 0 })); // SAC, no lifecycle information
		// These ten zero bytes are fixed; no argument feeds into them.
		template.addElement(new Iso7816SimpleElement(0x86, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })); // SEIDs
		TlvElement fileDescriptionTemplate = new Iso7816SimpleElement(FCP.TAG,
				template.getEncoded());

		return new RequestAPDU(getCla(), 0xE0, 0x00, 0x00,
				fileDescriptionTemplate.getEncoded(), false);
	}

	public RequestAPDU createCreateFileTransparent(CardFileId fileId,
			boolean isClosed, int maxSize, AccessConditions accessConditions) {
		TlvTemplate template = new TlvTemplate();
		// Only the low 16 bits of maxSize are encoded, high byte first: 300 gives 0x01 0x2C, while
		// 70000 keeps only 0x11 0x70.
		template.addElement(new Iso7816SimpleElement(EFBodySize.TAG, new byte[] {
				(byte) ((maxSize & 0xFF00) >> 8), (byte) (maxSize & 0xFF) })); // total allocated space
		int value = 0x01;
		if (isClosed) {
			// A closed transparent file gets descriptor 0x41 instead of 0x01.
			value = value | 0x40;
		}
		template.addElement(new Iso7816SimpleElement(FileDescriptor.TAG, new byte[] { (byte) value })); //file descriptor
		template.addElement(new Iso7816SimpleElement(FileID.TAG, fileId.getBytes())); //file id
		// The caller's access conditions supply this element, whereas the directory builder always
		// sends a fixed one; a null argument fails here.
		template.addElement(accessConditions.getElement()); //file sac
		TlvElement fileDescriptionTemplate = new Iso7816SimpleElement(FCP.TAG,
				template.getEncoded());
		return new RequestAPDU(getCla(), 0xE0, 0x00, 0x00,
				fileDescriptionTemplate.getEncoded(), false);

	}

	public Class getCommandType() {
		return ICmdCreate.class;
	}

	public int getIns() {
		return 0xE0;
	}

}
