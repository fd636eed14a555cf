package de.obvara.security.smartcard.card;

import de.obvara.security.smartcard.pcsc.nativec._PCSC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Finds the cards of a card system that match: each card present is connected (shared) and
 * examined by {@link #findForConnection(ICardConnection)}. The connections of the results stay
 * open, the others are closed.
 * 
 * @param <R>
 *            The result type
 */
public abstract class CardConnectionDetector<R extends CardConnectionDetector.Result> {

	/**
	 * A match on a connection.
	 */
	public static class Result {

		private final ICardConnection cardConnection;

		public Result(ICardConnection cardConnection) {
			super();
			this.cardConnection = cardConnection;
		}

		public ICardConnection getCardConnection() {
			return cardConnection;
		}
	}

	protected CardConnectionDetector() {
		super();
	}

	/**
	 * The results for all cards present in the terminals of <code>cardSystem</code>. A card that
	 * can't be connected is skipped.
	 */
	public List<R> detect(ICardSystem cardSystem) throws CardException {
		List<R> results = new ArrayList<>();
		for (ICardTerminal terminal : cardSystem.getCardTerminals()) {
			ICard card = terminal.getCard();
			if (card == null) {
				continue;
			}
			ICardConnection connection;
			try {
				connection = card.connectShared(_PCSC.SCARD_PROTOCOL_ANY, null).get();
			} catch (ExecutionException e) {
				continue;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CardException("interrupted", e);
			}
			List<R> found = findForConnection(connection);
			if (found == null || found.isEmpty()) {
				try {
					connection.close(_PCSC.SCARD_LEAVE_CARD);
				} catch (Exception e) {
					// the connection is not kept, a failed close leaves nothing to return
				}
			} else {
				results.addAll(found);
			}
		}
		return results;
	}

	/**
	 * The results for one connection, null or empty if the card does not match.
	 */
	protected abstract List<R> findForConnection(ICardConnection connection);

}
