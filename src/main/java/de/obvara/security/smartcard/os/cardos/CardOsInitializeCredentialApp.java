package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Base for CardOS credential initialization. It tracks whether the QES transport PIN is still
 * active and switches it off once the PINs have been initialized.
 */
abstract public class CardOsInitializeCredentialApp extends
		AbstractInitializeCredentialApp {

	protected static final ILogger Log = PACKAGE.Log;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The cached result of {@link #isQSigTransportPinActive()}.
	 * <p>
	 * The cache is cleared when the PINs are marked as initialized.
	 * 
	 */
	private Boolean cacheTransportPinActive = null;

	protected boolean isQSigTransportPinActive() throws CardApplicationException {
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			// Starts at TRUE before reading, so an empty or all-zero record leaves it TRUE.
			Boolean active = Boolean.TRUE;
			//
			// the transport PIN is active as long as the state record
			// contains no non-zero byte
			//
			CardFileSelector selector = getCardInfo().lookupFileSelector(
					"EF.QES_TRANSPORT_PIN_STATE");
			byte[] efQesPinState = getFileSystem().readRecord(selector, 0);
			for (int i = 0; i < efQesPinState.length; i++) {
				if (efQesPinState[i] != 0x00) {
					active = Boolean.FALSE;
					break;
				}
			}
			cacheTransportPinActive = active;
		} catch (CardFileNotFoundException e) {
			// A card without the state file is treated as having no active transport PIN.
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive;
	}

	/**
	 * Marks the QSig PIN as "initialized".
	 * 
	 * @throws CardApplicationException
	 * 
	 */
	protected void markPinsAsInitialized() throws CardApplicationException {
		// Cleared first, so the next check reads the record again after the increase.
		cacheTransportPinActive = null;
		CardFileSelector selector = getCardInfo().lookupFileSelector(
				"EF.QES_TRANSPORT_PIN_STATE");
		// select the EF
		getFileSystem().selectEf(selector, false);
		//
		// Mark QES PIN as "initialized".
		//
		// Increase the first byte of EF.QES_TRANSPORT_PIN_STATE by 1
		//
		CmdIncrease cmdIncrease = getCommand(CmdIncrease.class);
		// SFI 0 addresses the EF selected just above. After adding 1 to a zero first byte, the
		// transport PIN reads as inactive.
		RequestAPDU request = cmdIncrease.create(0, 1);
		sendRequest(cmdIncrease, request);
	}
}
