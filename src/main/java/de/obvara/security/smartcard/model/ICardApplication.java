package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

/**
 * A Facade for smartcard type specific uses.
 * <P>
 * Applications will always access cards using the former defined Facade
 * {@link ICardConnection}. The ICardApplication is just an extension to this
 * Facade if some application logic also has to be included here (e.g.
 * authentication)
 * 
 */
public interface ICardApplication {

	/**
	 * (Re)Authenticate the use of the private key to the card if necessary.
	 * </P>
	 * You must use it in case some security check has to be authenticated.
	 * 
	 * @throws CardApplicationException
	 */
	void authenticate() throws CardApplicationException;

	ICard getCard();

	/**
	 * @return The card connection to use.
	 */
	ICardConnection getCardConnection();

	ICardProduct getCardProduct();

	/**
	 * @return The password provider associated to this application.
	 */
	IPasswordProvider getPasswordProvider();

	/**
	 * Reads back the flag given to setDisableSPE.
	 */
	boolean isDisableSPE();

	/**
	 * Reads back the flag given to setEnforceSPE, independent of the disable flag.
	 */
	boolean isEnforceSPE();

	boolean isValid();

	public void reset() throws CardApplicationException;

	/**
	 * The fixed value to be used in {@link #authenticate()}.
	 * 
	 * @param pin
	 *            A {@link Secret} instance to set the pin to be used in
	 *            {@link #authenticate()}.
	 */
	public void setAuthenticationPin(Secret pin);

	/**
	 * The prompt to be used when {@link #authenticate()} must ask some external
	 * component.
	 * 
	 * @param prompt
	 */
	public void setAuthenticationPrompt(String prompt);

	public void setDisableSPE(boolean disableSPE);

	public void setEnforceSPE(boolean enforceSPE);

	/**
	 * The provider used to ask the user.
	 * 
	 * @param passwordProvider
	 *            An {@link IPasswordProvider} instance that will be used in
	 *            {@link #authenticate()}.
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider);
}
