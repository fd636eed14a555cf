/*
 * Tree node for one ISO 7816 CIA application, identified by a card file selector. Its children are
 * text panels showing the parts of the PKCS#15 structure read from that file: token info, object
 * directory, and the certificate, authentication, private key and public key directories.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;

public class ISO7816CiaNode extends CardExplorerNode {

	private final CardFileSelector file;

	public ISO7816CiaNode(CardExplorer explorer, ICardConnection cardConnection,
			CardFileSelector file) {
		super(explorer, cardConnection);
		// file must not be null, because its toString forms the label.
		setLabel("CIA " + file.toString());
		this.file = file;
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		// Each panel is added right after its part is read. If any step throws, the panels added
		// so far stay and the remaining ones are silently left out.
		try {
			Pkcs15Structure pkcs15 = Pkcs15Structure.getPkcs15(getCardProduct(), getCardConnection(),
					getFile(), null);
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"TokenInfo", pkcs15.getP15TokenInfo().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"ODF", pkcs15.getP15ObjectDirectoryFile().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"Certificate", pkcs15.getP15CertificateObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"Authentication", pkcs15.getP15AuthenticationObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"PrivateKey", pkcs15.getP15PrivateKeyObjectDirectory().toString())));
			add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new TextPanel(
					"PublicKey", pkcs15.getP15PublicKeyObjectDirectory().toString())));
		} catch (Exception e) {
			// do not display anything
		}
	}

	protected CardFileSelector getFile() {
		return file;
	}

}
