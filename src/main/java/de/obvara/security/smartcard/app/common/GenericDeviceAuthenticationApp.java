/*
 * Public wrappers for device authentication. Each public method sends one card command (get
 * challenge, external authenticate or internal authenticate) through getCommand and sendRequest,
 * and returns the response data where there is some.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

public class GenericDeviceAuthenticationApp extends
		AbstractDeviceAuthenticationApp {

	protected void cmdExternalAuthenticate(byte[] data)
			throws CardApplicationException {
		final ICmdExternalAuthenticate cmd = getCommand(ICmdExternalAuthenticate.class);
		sendRequest(cmd, cmd.create(data));
	}

	/**
	 * Sends the GetChallenge command.
	 * 
	 * @return The {@link ResponseAPDU} response proxy.
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdGetChallenge(int numBytes) throws CardApplicationException {
		final ICmdGetChallenge cmd = getCommand(ICmdGetChallenge.class);
		return sendRequest(cmd, cmd.create(numBytes));
	}

	@Override
	public void externalAuthenticate(byte[] signature)
			throws CardApplicationException {
		cmdExternalAuthenticate(signature);
	}

	@Override
	public byte[] getChallenge(int numBytes) throws CardApplicationException {
		// numBytes goes to the command factory as the requested challenge length, and the
		// challenge bytes are the response data.
		return cmdGetChallenge(numBytes).getData();
	}

	@Override
	public byte[] internalAuthenticate(byte[] data, int le)
			throws CardApplicationException {
		// le is passed through unchanged as the expected response length.
		return cmdInternalAuthenticate(data, le).getData();
	}

}
