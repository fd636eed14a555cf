package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardApplicationInfo;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

import jakarta.annotation.PostConstruct;

/**
 * Base of the card applications: the connection, the product of the card and the
 * {@link ConnectionState} the applications on one connection share.
 */
public abstract class AbstractCardApplication implements ICardApplication {

	private ICardConnection cardConnection;

	private ICardProduct cardProduct;

	private CardApplicationInfo<?> cardApplicationInfo;

	private Secret authenticationPin;

	private String authenticationPrompt;

	protected AbstractCardApplication() {
		super();
	}

	/**
	 * Nothing to authenticate here.
	 */
	@Override
	public void authenticate() throws CardApplicationException {
		// no PIN
	}

	public Secret getAuthenticationPin() {
		return authenticationPin;
	}

	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	@Override
	public ICard getCard() {
		return cardConnection.getCard();
	}

	/**
	 * The product's description of this application, null if it was created otherwise.
	 */
	public CardApplicationInfo<?> getCardApplicationInfo() {
		return cardApplicationInfo;
	}

	/**
	 * The type this application stands for, e.g. the interface it was asked for by.
	 */
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return getClass();
	}

	@Override
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	@Override
	public ICardProduct getCardProduct() {
		return cardProduct;
	}

	/**
	 * The command of the card's operating system for <code>commandType</code>.
	 *
	 * @throws OperationNotSupported
	 *             if the operating system has none
	 */
	protected <T extends ICommand> T getCommand(Class<T> commandType) throws CardApplicationException {
		T command = getCardProduct().getCardOperatingSystem().getCommand(commandType);
		if (command == null) {
			throw new OperationNotSupported(commandType.getName() + " not supported"); //$NON-NLS-1$
		}
		return command;
	}

	protected ConnectionState getConnectionState() {
		return ConnectionState.create(cardConnection);
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return getConnectionState().getPasswordProvider();
	}

	/**
	 * Set up the connection state once per connection: the transmitter for the protocol, and no
	 * DF known as selected (the card may come from another connection).
	 */
	@PostConstruct
	public void initialize() throws CardApplicationException {
		ConnectionState state = getConnectionState();
		synchronized (state) {
			if (!state.isInitialized()) {
				state.setCardTransmitter(null);
				state.setCurrentDf(null, null);
				state.setInitialized(true);
			}
		}
	}

	@Override
	public boolean isDisableSPE() {
		return getConnectionState().isDisableSPE();
	}

	@Override
	public boolean isEnforceSPE() {
		return getConnectionState().isEnforceSPE();
	}

	@Override
	public boolean isValid() {
		return cardConnection != null && cardConnection.isValid();
	}

	/**
	 * Reset the card: the PINs verified and the files selected are forgotten, by the card as well.
	 */
	@Override
	public void reset() throws CardApplicationException {
		try {
			cardConnection.reconnect(_PCSC.SCARD_RESET_CARD);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
		ConnectionState state = getConnectionState();
		state.setCurrentDf(CardFilePath.ROOT, null);
		state.setCurrentEf(null, null);
	}

	/**
	 * Transmit <code>request</code> (built by <code>command</code>) and check the response with
	 * the card product.
	 */
	protected ResponseAPDU sendRequest(ICommand command, RequestAPDU request) throws CardApplicationException {
		ResponseAPDU response;
		try {
			response = getConnectionState().getCardTransmitter().transmit(request);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
		if (getCardProduct() != null) {
			getCardProduct().checkResponse(request, response);
		}
		return response;
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		this.authenticationPin = pin;
	}

	@Override
	public void setAuthenticationPrompt(String prompt) {
		this.authenticationPrompt = prompt;
	}

	public void setCardApplicationInfo(CardApplicationInfo<?> cardApplicationInfo) {
		this.cardApplicationInfo = cardApplicationInfo;
	}

	public void setCardConnection(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
	}

	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	@Override
	public void setDisableSPE(boolean disableSPE) {
		getConnectionState().setDisableSPE(disableSPE);
	}

	@Override
	public void setEnforceSPE(boolean enforceSPE) {
		getConnectionState().setEnforceSPE(enforceSPE);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		getConnectionState().setPasswordProvider(passwordProvider);
	}

}
