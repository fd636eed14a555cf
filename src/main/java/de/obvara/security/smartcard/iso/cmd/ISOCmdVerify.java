/*
 * Builds VERIFY request APDUs with instruction byte 0x20, P1 0x00 and the caller's reference id as
 * P2. Every request built here is flagged as sensitive content, whether or not it carries data.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

/**
 * ISO encoding for commands defined in "verify".
 *
 */
public class ISOCmdVerify extends AbstractCmd implements ICmdVerify {

	public ISOCmdVerify() {
		super();
	}

	@Override
	public RequestAPDU create(int id) {
		// The four-argument form sends no data bytes.
		RequestAPDU command = new RequestAPDU(getCla(), 0x20, 0x00, id);
		command.setSensitiveContent(true);
		return command;
	}

	@Override
	public RequestAPDU create(int id, byte[] data) {
		// The data is passed unchanged; it is flagged sensitive because it may hold verification
		// data such as a PIN.
		RequestAPDU request = new RequestAPDU(getCla(), 0x20, 0x00, id, data,
				false);
		request.setSensitiveContent(true);
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdVerify.class;
	}

	@Override
	public int getIns() {
		return 0x20;
	}
}
