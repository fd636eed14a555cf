/*
 * Wraps an ICardTerminal for scripts, passing calls straight through and wrapping the card and
 * direct connection it returns in JCard and JConnection. create keeps one wrapper per terminal by
 * storing it under the "js" attribute, so JCard.getCardTerminal and JConnection.getCardTerminal
 * can hand back an existing instance.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardTerminalState;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.Attribute;

public class JCardTerminal {

	private static final Attribute ATTR_JS = new Attribute("js");

	/**
	 * Create a JCardTerminal. Return null for null.
	 * 
	 * @param cardTerminal
	 * @return
	 */
	public static JCardTerminal create(ICardTerminal cardTerminal) {
		if (cardTerminal == null) {
			return null;
		}
		// A null attribute means there is no wrapper yet. The new one is stored so later lookups
		// reuse it.
		JCardTerminal jCardTerminal = (JCardTerminal) cardTerminal
				.getAttribute(ATTR_JS);
		if (jCardTerminal == null) {
			jCardTerminal = new JCardTerminal(cardTerminal);
			cardTerminal.setAttribute(ATTR_JS, jCardTerminal);
		}
		return jCardTerminal;
	}

	private final ICardTerminal cardTerminal;

	protected JCardTerminal(ICardTerminal cardTerminal) {
		super();
		this.cardTerminal = cardTerminal;
	}

	public JConnection connectDirect() throws CardException {
		return JConnection.create(cardTerminal.connectDirect());
	}

	public void dispose() {
		cardTerminal.dispose();
	}

	public JCard getCard() {
		// JCard.create passes a null card through as null.
		return JCard.create(cardTerminal.getCard());
	}

	protected ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public String getName() {
		return cardTerminal.getName();
	}

	public EnumCardTerminalState getState() {
		return cardTerminal.getState();
	}

	public boolean isDisposed() {
		return cardTerminal.isDisposed();
	}

}
