/*
 * Base for card applications that run on a card terminal. It reaches the terminal through the card
 * connection inherited from AbstractCardApplication. initialize reads the terminal's feature list
 * once after construction and caches it. The product is only stored here and must be set from
 * outside.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.app.AbstractCardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.yalf.api.ILogger;

import jakarta.annotation.PostConstruct;

public abstract class CardTerminalApplicationAdapter extends
		AbstractCardApplication {

	private static final ILogger Log = PACKAGE.Log;

	private FeatureList featureList;

	private ICardTerminalProduct cardTerminalProduct;

	public ICardTerminal getCardTerminal() {
		return getCardConnection().getCardTerminal();
	}

	public String getCardTerminalName() {
		return getCardTerminal().getName();
	}

	public ICardTerminalProduct getCardTerminalProduct() {
		return cardTerminalProduct;
	}

	/**
	 * Get the supported features of this card terminal.
	 */
	public FeatureList getFeatureList() {
		return featureList;
	}

	@PostConstruct
	public void initialize() throws CardApplicationException {
		// readFeatureList can be overridden. A subclass that calls super.initialize first has
		// featureList filled before its own reads run.
		featureList = readFeatureList();
	}

	protected FeatureList readFeatureList() throws CardApplicationException {
		return CardTerminalTools.getFeatureList(getCardConnection());
	}

	public void setCardTerminalProduct(ICardTerminalProduct cardTerminalProduct) {
		this.cardTerminalProduct = cardTerminalProduct;
	}

	public void setFeatureList(FeatureList featureList) {
		this.featureList = featureList;
	}

}
