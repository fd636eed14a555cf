package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A leaf of the card explorer's tree showing a detail panel when selected.
 */
public class CardExplorerPanelNode extends CardExplorerNode {

	private static final long serialVersionUID = 1L;

	private final CardDetailPanel panel;

	public CardExplorerPanelNode(CardExplorer explorer, ICardConnection cardConnection, CardDetailPanel panel) {
		super(explorer, cardConnection);
		this.panel = panel;
		panel.setNode(this);
		setLabel(panel.getLabel());
	}

	public CardDetailPanel getPanel() {
		return panel;
	}

}
