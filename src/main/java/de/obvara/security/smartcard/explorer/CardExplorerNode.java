package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the card explorer's tree, on a card connection (or none). Its children are created
 * when they are first asked for.
 */
public class CardExplorerNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final transient CardExplorer explorer;

	private final transient ICardConnection cardConnection;

	private String label = ""; //$NON-NLS-1$

	private boolean childrenCreated;

	public CardExplorerNode(CardExplorer explorer, ICardConnection cardConnection) {
		super();
		this.explorer = explorer;
		this.cardConnection = cardConnection;
	}

	/**
	 * Add the children; called once.
	 */
	protected void basicCreateChildren() {
		// none here
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * The product of the card, null if there is no connection or the card is unknown.
	 */
	public ICardProduct getCardProduct() {
		try {
			return cardConnection == null ? null : CardProductTools.getCardProduct(cardConnection);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	@Override
	public int getChildCount() {
		if (!childrenCreated) {
			childrenCreated = true;
			basicCreateChildren();
		}
		return super.getChildCount();
	}

	public CardExplorer getExplorer() {
		return explorer;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

}
