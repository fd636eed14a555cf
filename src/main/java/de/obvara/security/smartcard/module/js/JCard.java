/*
 * Wraps an ICard for scripts, passing a few calls straight through and turning the connections and
 * terminal it returns into JConnection and JCardTerminal wrappers. create keeps one JCard per card
 * by storing it on the card under the "js" attribute. JCardTerminal and JConnection follow the
 * same pattern, so moving between wrappers can lead back to the stored instances. connectShared
 * adapts both the callback and the returned Future so that each hands out a JConnection instead of
 * an ICardConnection.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JCard {

	private static final Attribute ATTR_JS = new Attribute("js");

	/**
	 * Create a JCard. Return null for null.
	 * 
	 * @param card
	 * @return
	 */
	public static JCard create(ICard card) {
		if (card == null) {
			return null;
		}
		// Reuses a wrapper stored earlier on this card. A new one is made and stored only when the
		// attribute is empty, so later calls can find it.
		JCard jCard = (JCard) card.getAttribute(ATTR_JS);
		if (jCard == null) {
			jCard = new JCard(card);
			card.setAttribute(ATTR_JS, jCard);
		}
		return jCard;
	}

	private final ICard card;

	protected JCard(ICard card) {
		super();
		this.card = card;
	}

	public JConnection connectExclusive(int protocolMask) throws CardException {
		return JConnection.create(card.connectExclusive(protocolMask));
	}

	public Future<JConnection> connectShared(int protocolMask,
			final ITaskCallback<JConnection> callback) {
		// Both callback paths call callback without a check, so it must not be null. The result is
		// wrapped before it is passed on.
		final Future<ICardConnection> future = card.connectShared(protocolMask,
				new ITaskCallback<ICardConnection>() {

					@Override
					public void failed(TaskFailed ex) {
						callback.failed(ex);
					}

					@Override
					public void finished(ICardConnection result) {
						callback.finished(JConnection.create(result));
					}
				});
		// Delegates every call to the inner future. get wraps on each call through
		// JConnection.create, which reuses a wrapper already stored on the connection rather than
		// making a second one.
		return new Future<JConnection>() {

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return future.cancel(mayInterruptIfRunning);
			}

			@Override
			public JConnection get() throws InterruptedException,
					ExecutionException {
				return JConnection.create(future.get());
			}

			@Override
			public JConnection get(long timeout, TimeUnit unit)
					throws InterruptedException, ExecutionException,
					TimeoutException {
				return JConnection.create(future.get(timeout, unit));
			}

			@Override
			public boolean isCancelled() {
				return future.isCancelled();
			}

			@Override
			public boolean isDone() {
				return future.isDone();
			}

		};
	}

	public ATR getAtr() {
		return card.getAtr();
	}

	protected ICard getCard() {
		return card;
	}

	public JCardTerminal getCardTerminal() {
		return JCardTerminal.create(card.getCardTerminal());
	}

	public boolean isContactless() {
		return card.isContactless();
	}

}
