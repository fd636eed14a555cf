/*
 * Detail panel that reads EF.Atr through the card product's file system application and shows its
 * decoded content. The card is read again each time eventShow runs.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.iso.dataobject.EFAtr;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ISO7816EfAtrPanel extends CardDetailPanel {

	private JTextArea cText;

	public ISO7816EfAtrPanel() {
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
		return "EF.Atr";
	}

	/**
	 * Returns a message instead of throwing: a missing connection, product or file, and any other
	 * error, each become short text. Otherwise the file is selected and read in full. Its bytes
	 * are parsed as one BER-TLV template covering the whole array, then rendered through EFAtr.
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
			IFileSystemApplication app = cardProduct.createCardApplication(
					getCardConnection(), IFileSystemApplication.class);
			app.selectEf(EFAtr.FILE_PATH, false);
			byte[] data = app.readBinary(EFAtr.FILE_PATH);
			TlvTemplate template = Iso7816BerElement
					.parseTemplate(data, 0, data.length);
			EFAtr atr = new EFAtr(template);
			return atr.toString();
		} catch (CardFileNotFoundException e) {
			return "no EF.Atr";
		} catch (Exception e) {
			return "error reading EF.Atr (" + ExceptionTools.getMessage(e)
					+ ")";
		}
	}

	private void init() {
		setLayout(new BorderLayout());
		cText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(cText);
		add(scrollPane);
	}

}
