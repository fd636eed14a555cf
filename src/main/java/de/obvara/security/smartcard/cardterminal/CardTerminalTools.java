package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.yalf.api.Level;

/**
 * Helper for the card terminals (readers).
 */
public class CardTerminalTools {

	/**
	 * The first registered product that accepts the terminal of <code>connection</code>, else the
	 * standard product.
	 */
	public static ICardTerminalProduct getCardTerminalProduct(ICardConnection connection) {
		for (ICardTerminalProduct product : CardTerminalProductRegistry.get().getCardTerminalProducts()) {
			if (product.accept(connection)) {
				return product;
			}
		}
		return new StandardCardTerminalProduct();
	}

	/**
	 * The PC/SC part 10 features of the terminal (GET_FEATURE_REQUEST); none if it tells none.
	 *
	 * @throws CardApplicationException
	 *             if the card was reset or removed
	 */
	public static FeatureList getFeatureList(ICardConnection connection) throws CardApplicationException {
		try {
			return new FeatureList(connection.control(_PCSC.CM_IOCTL_GET_FEATURE_REQUEST, null, 0, 0, 256));
		} catch (CardReset | CardUnavailable e) {
			throw CardApplicationException.create(e);
		} catch (CardException e) {
			PACKAGE.Log.log(Level.DEBUG, "no features of {}: {}", connection.getCardTerminal().getName(), //$NON-NLS-1$
					e.getMessage());
			return new FeatureList(new byte[0]);
		}
	}

	private CardTerminalTools() {
	}

}
