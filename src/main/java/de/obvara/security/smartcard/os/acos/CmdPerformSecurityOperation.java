/*
 * ACOS form of perform security operation for uploading a hash: instruction 0x2A, P1 0x90, P2
 * PSO_PUT_HASH (0x81) and the hash as data.
 */
package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;

public class CmdPerformSecurityOperation extends ISOCmdPerformSecurityOperation {

	public static final int PSO_PUT_HASH = 0x81;

	public CmdPerformSecurityOperation() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RequestAPDU createHashUpload(byte[] hash) {
		return new RequestAPDU(getCla(), 0x2A, 0x90, PSO_PUT_HASH, hash,
				false);
	}

}
