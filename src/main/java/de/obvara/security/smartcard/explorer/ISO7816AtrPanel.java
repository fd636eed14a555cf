/*
 * Detail panel of the card explorer that shows the card's ATR and its historical bytes in hex in a
 * scrollable text area, refreshed each time the panel is shown.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.tools.hex.HexTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the answer to reset of the card and its historical bytes.
 */
public class ISO7816AtrPanel extends CardDetailPanel {

	private static final long serialVersionUID = 1L;

	private final JTextArea cText = new JTextArea();

	public ISO7816AtrPanel() {
		super();
		setLayout(new BorderLayout());
		add(new JScrollPane(cText));
	}

	@Override
	public void eventShow() {
		super.eventShow();
		cText.setText(getText());
	}

	@Override
	public String getLabel() {
		return "ATR"; //$NON-NLS-1$
	}

	/**
	 * Returns a placeholder text when there is no card connection, which is the case before
	 * setNode is called or when the node has no connection.
	 */
	protected String getText() {
		if (getCardConnection() == null) {
			return "no connection"; //$NON-NLS-1$
		}
		ATR atr = getCardConnection().getCard().getAtr();
		return "ATR " + atr + "\nhistorical bytes " + HexTools.bytesToHexString(atr.getHistoricalBytes()); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
