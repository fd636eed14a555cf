/*
 * Reports PIN states. Reset PINs, and anything the rules below don't cover, get an Unknown state.
 * A PIN in DF.QES, or any PIN on a multicard, is reported as in transport state while the QES
 * transport-PIN state record holds only zero bytes. initialize copies the multicard flag from the
 * card product. The record check is cached for this object's lifetime, with no reset here, unlike
 * the initialize-credential app, which clears its cache when marking PINs.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import jakarta.annotation.PostConstruct;

public class PinStateApp extends AbstractPinStateApp {

	private boolean multicard;

	/**
	 * The cached result of {@link #isQSigTransportPinActive()}.
	 * 
	 */
	private Boolean cacheTransportPinActive = null;

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {

		if (pinInfo.isResetPinInfo()) {
			// The boolean tells whether a resetting PIN info is attached.
			return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
		}
		// Any exception, such as a missing DF.QES selector or a card error during the read, is
		// swallowed and leads to Unknown.
		try {
			CardFileSelector globalDfSelector = getCardInfo().lookupFileSelector(
					"DF.QES");
			if (isMulticard() || globalDfSelector.equals(pinInfo.getDirectory())) {
				if (isQSigTransportPinActive()) {
					return new PinStateTransport(pinInfo);
				}
			}
		} catch (Exception e) {
			// try other states
		}
		// other rules not applicable, we don't know
		return new PinStateUnknown(pinInfo, pinInfo.getResettingPinInfo() != null);
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		setMulticard(getCardProduct().isMulticard());
	}

	public boolean isMulticard() {
		return multicard;
	}

	private boolean isQSigTransportPinActive() throws CardApplicationException {
		//
		// performance caching
		//
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			boolean active = true;
			CardFileSelector selector = getCardInfo().lookupFileSelector(
					"EF.QES_TRANSPORT_PIN_STATE");
			// Uses the file system's cached record read. An empty record leaves active true, since
			// the loop never runs; a missing file counts as inactive.
			byte[] efQesPinState = getFileSystem().readRecordCached(selector, 0);
			for (int i = 0; i < efQesPinState.length; i++) {
				//
				// if a byte != 0 is found the transport pin is inactive
				//
				if (efQesPinState[i] != 0x00) {
					active = false;
					break;
				}
			}
			cacheTransportPinActive = active;
		} catch (CardFileNotFoundException e) {
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive;
	}

	public void setMulticard(boolean multicard) {
		this.multicard = multicard;
	}
}
