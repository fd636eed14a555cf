/*
 * Tree node grouping the ISO 7816 views of a card. It holds panels for the ATR, EF.DIR and EF.Atr,
 * then one CIA node for each EF.DIR application marked as an ISO CIA, and finally a CIA node for
 * the PKCS#15 application identifier. getApplicationTemplates supplies the EF.DIR entries and
 * returns none when there is no connection or card product.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

public class ISO7816Node extends CardExplorerNode {

	public ISO7816Node(CardExplorer explorer, ICardConnection cardConnection) {
		super(explorer, cardConnection);
		setLabel("ISO7816");
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new ISO7816AtrPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new ISO7816EfDirPanel()));
		add(new CardExplorerPanelNode(getExplorer(), getCardConnection(),
				new ISO7816EfAtrPanel()));
		// If reading or walking EF.DIR throws, the error is ignored. The fixed panels and the
		// PKCS#15 node still appear, and CIA nodes added before the failure stay.
		try {
			for (Iterator<ApplicationTemplate> iter = getApplicationTemplates(); iter.hasNext();) {
				ApplicationTemplate applicationTemplate = iter.next();
				if (applicationTemplate.getApplicationIdentifier().isIsoCia()) {
					add(new ISO7816CiaNode(getExplorer(), getCardConnection(),
							applicationTemplate.getApplicationIdentifier().asCardFile()));
				}
			}
		} catch (Exception e) {
			// ignore
		}
		// Added whether or not EF.DIR listed any application.
		add(new ISO7816CiaNode(getExplorer(), getCardConnection(),
				Pkcs15Structure.PKCS15_AID));
	}

	/**
	 * Return all {@link ApplicationTemplate} elements from the EF.DIR
	 * structure.
	 * 
	 * @return A Iterator over all {@link ApplicationTemplate} elements.
	 * @throws CardApplicationException
	 * @throws IOException
	 */
	protected Iterator<ApplicationTemplate> getApplicationTemplates()
			throws CardApplicationException, IOException {
		// Returns an empty iterator rather than an exception, so the caller simply adds no CIA
		// nodes.
		if (getCardConnection() == null) {
			return Collections.emptyIterator();
		}
		ICardProduct cardProduct = getCardProduct();
		if (cardProduct == null) {
			return Collections.emptyIterator();
		}
		IFileSystemApplication app = cardProduct.createCardApplication(
				getCardConnection(), IFileSystemApplication.class);
		EFDir efDir = EFDir.create(app);
		return efDir.getApplicationTemplates();
	}

}
