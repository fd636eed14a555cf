/*
 * Works on an open card connection and takes the terminal from it. It looks up the card product
 * and the terminal product that describe the other end only when first asked, then caches them.
 * The factory methods create card applications, commands and PIN-entry applications through those
 * cached products, so lookup failures surface there as CardApplicationException. Setters let
 * callers inject products directly, and a getter creates one only while its field is null.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A {@link CardTerminalCardlet} that takes a connection on a card as card
 * interface.
 * 
 */
public abstract class CardConnectionCardlet<R> extends CardTerminalCardlet<R> {

	private ICardConnection cardConnection;

	private ICardProduct cardProduct;

	private ICardTerminalProduct cardTerminalProduct;

	public CardConnectionCardlet() {
		super();
	}

	public CardConnectionCardlet(ICardConnection cardConnection) {
		super(cardConnection.getCardTerminal());
		this.cardConnection = cardConnection;
	}

	@Override
	protected Object basicGetCardContext() {
		// Replaces rather than extends the terminal context: it lists the terminal name, the
		// terminal product and the card product on separate lines.
		StringBuilder builder = new StringBuilder();
		builder.append("Card terminal: ");
		if (getCardTerminal() == null) {
			builder.append("no card terminal");
		} else {
			builder.append(getCardTerminalName());
			if (getCardTerminalProduct() != null) {
				builder.append("\n");
				builder.append("Card terminal product: ");
				builder.append(getCardTerminalProduct().getVendor());
				builder.append(" - ");
				builder.append(getCardTerminalProduct().getName());
			}
			try {
				if (getCardProduct() != null) {
					builder.append("\n");
					builder.append("Card product: ");
					builder.append(getCardProduct().getIssuer());
					builder.append(" - ");
					builder.append(getCardProduct().getName());
				}
			} catch (CardApplicationException e) {
				builder.append("\n");
				builder.append(e.getMessage());
			}
		}
		return builder.toString();
	}

	protected <T extends ICardApplication> T createCardApplication(Class<T> type)
			throws CardApplicationException, CardException {
		// The card product picks the concrete application class for type and binds it to this
		// connection.
		return getCardProduct().createCardApplication(getCardConnection(), type);
	}

	protected ICardProduct createCardProduct() throws CardApplicationException {
		return CardProductTools.getCardProduct(getCardConnection());
	}

	protected ICardTerminalProduct createCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	protected <T extends ICommand> T createCommand(Class<T> type) throws CardApplicationException {
		// Commands come from the card product's operating system, so they follow the card product
		// detected on this connection.
		return getCardProduct().getCardOperatingSystem().getCommand(type);
	}

	@Override
	public ICard getCard() {
		// Unlike the terminal-based version, this reads the connection directly, so with no
		// connection set it throws NullPointerException.
		return cardConnection.getCard();
	}

	/**
	 * @return the cardConnection
	 */
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * @return the cardProduct
	 * @throws CardApplicationException
	 */
	public ICardProduct getCardProduct() throws CardApplicationException {
		// A null result from createCardProduct is not cached, so the lookup runs again on the next
		// call.
		if (cardProduct == null) {
			cardProduct = createCardProduct();
		}
		return cardProduct;
	}

	/**
	 * @return the cardTerminalProduct
	 */
	public ICardTerminalProduct getCardTerminalProduct() {
		if (cardTerminalProduct == null) {
			cardTerminalProduct = createCardTerminalProduct();
		}
		return cardTerminalProduct;
	}

	protected IPinEntryApplication getPinEntryApplication() throws CardApplicationException {
		// The PIN-entry application comes from the terminal product, not the card product, but
		// runs over the same connection.
		return getCardTerminalProduct().createCardApplication(getCardConnection(), IPinEntryApplication.class);
	}

	public void setCardConnection(ICardConnection cardConnection) {
		// The cached products are kept when the connection changes; set them to null to have the
		// getters look them up again.
		this.cardConnection = cardConnection;
		if (cardConnection == null) {
			setCardTerminal(null);
		} else {
			setCardTerminal(cardConnection.getCardTerminal());
		}
	}

	/**
	 * @param cardProduct
	 *            the cardProduct to set
	 */
	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	/**
	 * @param cardTerminalProduct
	 *            the cardTerminalProduct to set
	 */
	public void setCardTerminalProduct(ICardTerminalProduct cardTerminalProduct) {
		this.cardTerminalProduct = cardTerminalProduct;
	}

}
