package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

import javax.swing.JPanel;

/**
 * A detail panel of the card explorer, on the card connection of its node.
 */
public abstract class CardDetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient CardExplorerNode node;

	protected CardDetailPanel() {
		super();
	}

	/**
	 * The panel is shown (again): update its content.
	 */
	public void eventShow() {
		// nothing here
	}

	/**
	 * The connection of the node, null if there is none.
	 */
	public ICardConnection getCardConnection() {
		return node == null ? null : node.getCardConnection();
	}

	/**
	 * The product of the card, null if it is unknown.
	 */
	public ICardProduct getCardProduct() {
		return node == null ? null : node.getCardProduct();
	}

	public abstract String getLabel();

	void setNode(CardExplorerNode node) {
		this.node = node;
	}

}
