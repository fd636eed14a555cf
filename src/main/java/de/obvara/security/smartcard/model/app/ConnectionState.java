/*
 * Keeps per-connection state for card applications: the transmitter used for commands, the current
 * DF and EF with their file info, a verified PIN, a password provider and two SPE flags. create
 * stores one instance as an attribute on the connection, so all callers asking for the same
 * connection share it; being synchronized, it stops two first callers from each making one.
 * Selecting a DF clears the verified PIN, while selecting an EF keeps it.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.T0CardTransmitter;
import de.obvara.security.smartcard.card.T1CardTransmitter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.yalf.api.ILogger;

public class ConnectionState {
	private static ILogger Log = PACKAGE.Log;

	private final static Attribute ATTR_STATE = new Attribute("state");

	protected synchronized static ConnectionState create(
			ICardConnection cardConnection) {
		ConnectionState instance = (ConnectionState) cardConnection
				.getAttribute(ATTR_STATE);
		if (instance == null) {
			instance = new ConnectionState(cardConnection);
			cardConnection.setAttribute(ATTR_STATE, instance);
		}
		return instance;
	}

	private final ICardConnection cardConnection;

	/**
	 * The responsible application transmitter.
	 */
	private ICardTransmitter cardTransmitter;

	/**
	 * An active passwordProvider for this connection.
	 */
	private IPasswordProvider passwordProvider;

	/**
	 * Attribute holding a valid verified pinInfo that is reset when a new df is
	 * selected.
	 */
	private IPinInfo verifiedPinInfo;

	private boolean disableSPE;

	private boolean enforceSPE;

	/**
	 * EF information is volatile.
	 */
	private CardFileSelector currentEf;

	/**
	 * Set only together with currentEf; both stay null until the first setCurrentEf call.
	 */
	private CardFileInfo currentEfFileInfo;

	/**
	 * DF information is volatile. The initial df is the root.
	 */
	private CardFileSelector currentDf = CardFilePath.ROOT;

	/**
	 * Null until setCurrentDf is called, even though currentDf already starts at the root.
	 */
	private CardFileInfo currentDfFileInfo;

	/**
	 * State whether cardConnection was initialized.
	 */
	private boolean initialized = false;

	protected ConnectionState(ICardConnection cardConnection) {
		super();
		this.cardConnection = cardConnection;
		// Both SPE flags are copied from the environment once, here; after that only the setters
		// change them, so later environment changes do not reach an existing state.
		this.enforceSPE = SmartcardEnvironment.get().isEnforceSPE();
		this.disableSPE = SmartcardEnvironment.get().isDisableSPE();
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	public ICardTransmitter getCardTransmitter() {
		return cardTransmitter;
	}

	public CardFileSelector getCurrentDf() {
		return currentDf;
	}

	public CardFileInfo getCurrentDfFileInfo() {
		return currentDfFileInfo;
	}

	public CardFileSelector getCurrentEf() {
		return currentEf;
	}

	public CardFileInfo getCurrentEfFileInfo() {
		return currentEfFileInfo;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public IPinInfo getVerifiedPinInfo() {
		return verifiedPinInfo;
	}

	public boolean isDisableSPE() {
		return disableSPE;
	}

	public boolean isEnforceSPE() {
		return enforceSPE;
	}

	protected boolean isInitialized() {
		return initialized;
	}

	public void setCardTransmitter(ICardTransmitter cardTransmitter) {
		this.cardTransmitter = cardTransmitter;
		// Passing null installs a default chosen from the connection protocol: value 1 gives a T=0
		// transmitter, any other value a T=1 one, so after this call the transmitter is never
		// null.
		if (this.cardTransmitter == null) {
			// protocol 1 is T=0
			if (getCardConnection().getProtocol() == 1) {
				this.cardTransmitter = new T0CardTransmitter(getCardConnection());
			} else {
				this.cardTransmitter = new T1CardTransmitter(getCardConnection());
			}
		}
	}

	/**
	 * The PIN is cleared before the new DF is stored, so a PIN verified under one DF is not
	 * reported as verified under the next.
	 */
	public void setCurrentDf(CardFileSelector currentDf,
			CardFileInfo currentDfFileInfo) {
		// selecting a df resets pin information for ef access
		setVerifiedPinInfo(null);
		this.currentDf = currentDf;
		this.currentDfFileInfo = currentDfFileInfo;
	}

	/**
	 * Unlike setCurrentDf, this leaves the verified PIN untouched.
	 */
	public void setCurrentEf(CardFileSelector currentEf,
			CardFileInfo currentEfFileInfo) {
		this.currentEf = currentEf;
		this.currentEfFileInfo = currentEfFileInfo;
	}

	public void setDisableSPE(boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

	public void setEnforceSPE(boolean enforceSPE) {
		this.enforceSPE = enforceSPE;
	}

	/**
	 * The flag starts false; only this package or subclasses can change it.
	 */
	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setVerifiedPinInfo(IPinInfo verifiedPinInfo) {
		this.verifiedPinInfo = verifiedPinInfo;
	}
}
