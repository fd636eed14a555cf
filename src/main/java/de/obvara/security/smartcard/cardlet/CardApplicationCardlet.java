/*
 * Adds a card application on top of the connection cardlet. The connection comes from that
 * application, and through it the terminal and the card system.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * A {@link CardTerminalCardlet} that takes a card application as card
 * interface.
 * 
 */
public abstract class CardApplicationCardlet extends CardConnectionCardlet {

	private ICardApplication cardApplication;

	public CardApplicationCardlet() {
		super();
	}

	public CardApplicationCardlet(ICardApplication cardApplication) {
		// The application must be non-null, because its connection feeds the whole superclass
		// constructor chain.
		super(cardApplication.getCardConnection());
		this.cardApplication = cardApplication;
	}

	@Override
	protected Object basicGetCardContext() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.basicGetCardContext());
		builder.append("\n");
		if (getCardApplication() == null) {
			builder.append("no card application");
		} else {
			builder.append(getCardApplication().getClass().getName());
		}
		return builder.toString();
	}

	public ICardApplication getCardApplication() {
		return cardApplication;
	}

	public void setCardApplication(ICardApplication cardApplication) {
		this.cardApplication = cardApplication;
		if (cardApplication == null) {
			// Clearing the application clears the connection, which in turn clears the terminal
			// and the card system.
			setCardConnection(null);
		} else {
			setCardConnection(cardApplication.getCardConnection());
		}
	}

}
