/*
 * Builds PERFORM SECURITY OPERATION requests (instruction 0x2A) for signing, deciphering, hash
 * upload and certificate verification. The variants differ only in their P1/P2 pair and in how the
 * command data is laid out.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;

/**
 * The PERFORM SECURITY OPERATION command.
 * 
 * This command asks the card to perform some operation with the data contained
 * in the command data field, e.g. a compute digital signature.
 */
public class ISOCmdPerformSecurityOperation extends AbstractCmd implements
		ICmdPerformSecurityOperation {

	public ISOCmdPerformSecurityOperation() {
		super();
	}

	public RequestAPDU createComputeDigitalSignature(byte[] data) {
		// An expected length of 0 is used when none is given.
		return createComputeDigitalSignature(data, 0);
	}

	public RequestAPDU createComputeDigitalSignature(byte[] data, int le) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2A, 0x9E, 0x9A,
				data, le, false);
		return apdu;
	}

	public RequestAPDU createDecipher(byte[] data, int paddingIndicator, int le) {
		byte[] bytes = decipherAddPaddingIndicator(data, 0, data.length,
				paddingIndicator);
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2A, 0x80,
				0x86, bytes, le, false);
		return apdu;
	}

	public RequestAPDU createHashUpload(byte[] hashValue) {
		// The data is tag 0x90, one length byte, then the hash: a 32-byte hash gives 0x90 0x20
		// followed by its 32 bytes. The length is a single byte, so hashes range from 0 to 255
		// bytes.
		byte[] bytes = new byte[2 + hashValue.length];
		bytes[0] = (byte) 0x90;
		bytes[1] = (byte) hashValue.length;
		System.arraycopy(hashValue, 0, bytes, 2, hashValue.length);
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2A, 0x90, 0xA0,
				bytes, false);
		return apdu;
	}

	public RequestAPDU createVerifyCertificate(byte[] certificate) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x2A, 0x00, 0xBE,
				certificate, false);
		return apdu;
	}

	protected byte[] decipherAddPaddingIndicator(byte[] data, int offset,
			int length, int paddingIndicator) {
		// One extra leading byte holds the indicator, truncated to its low byte: data {0xAA, 0xBB}
		// with indicator 0x00 yields {0x00, 0xAA, 0xBB}.
		byte[] bytes = new byte[length + 1];
		bytes[0] = (byte) paddingIndicator;
		System.arraycopy(data, offset, bytes, 1, length);
		return bytes;
	}

	public Class getCommandType() {
		return ICmdPerformSecurityOperation.class;
	}

	public int getIns() {
		return 0x2A;
	}
}
