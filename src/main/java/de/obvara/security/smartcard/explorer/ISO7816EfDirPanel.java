/*
 * Detail panel that shows the contents of EF.DIR, built by EFDir.create from the card product's
 * file system application. The card is read again each time eventShow runs.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.exception.ExceptionTools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ISO7816EfDirPanel extends CardDetailPanel {

	private JTextArea cText;

	public ISO7816EfDirPanel() {
		super();
		init();
	}

	@Override
	public void eventShow() {
		super.eventShow();
		String text = getText();
		cText.setText(text);
	}

	@Override
	public String getLabel() {
		return "EF.Dir";
	}

	/**
	 * Never throws. A missing connection, a missing product, an absent EF.DIR and any other
	 * failure each yield a short message. In the last case the exception message appears in
	 * parentheses.
	 */
	protected String getText() {
		try {
			if (getCardConnection() == null) {
				return "no connection";
			}
			ICardProduct cardProduct = getCardProduct();
			if (cardProduct == null) {
				return "no product";
			}
			IFileSystemApplication app = cardProduct.createCardApplication(getCardConnection(), IFileSystemApplication.class);
			return EFDir.create(app).toString();
		} catch (CardFileNotFoundException e) {
			return "no EF.Dir";
		} catch (Exception e) {
			return "error reading EF.Dir (" + ExceptionTools.getMessage(e) + ")";
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(cText);
		add(scrollPane);
	}

}
