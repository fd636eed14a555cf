package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardConnectionDetector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.tools.collection.ListTools;

import java.util.List;

/**
 * A detector for card applications based on already created smartcard
 * connections.
 * <p>
 * A card application is always based on a connection to an underlying smartcard
 * (physically or logically, e.g. a PKCS#11 token).
 */
public class CardApplicationDetector<R extends CardApplicationDetector.Result<A>, A extends ICardApplication>
		extends CardConnectionDetector<R> {

	/**
	 * Result for one application; its connection is always the application's own connection.
	 */
	public static class Result<A extends ICardApplication> extends
			CardConnectionDetector.Result {

		private final A application;

		public Result(A application) {
			// The application must be non-null, because its connection is read before the field is
			// set.
			super(application.getCardConnection());
			this.application = application;
		}

		public A getApplication() {
			return application;
		}
	}

	/**
	 * Fixed at construction; every connection is asked for exactly this application type.
	 */
	private final Class<A> cardApplicationClass;

	private ICardApplicationFilter cardApplicationFilter;

	/**
	 * @param cardApplicationClass
	 *          The type of card application to create for each connection.
	 */
	public CardApplicationDetector(final Class<A> cardApplicationClass) {
		super();
		this.cardApplicationClass = cardApplicationClass;
	}

	/**
	 * Create the results for the found card application.
	 * <p>
	 * Subscribers may override this to add additional detail inspection
	 * capabilities or to suppress matches for application subtypes.
	 * 
	 * @param cardApplication
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<R> findForApplication(A cardApplication) {
		// This unchecked cast holds only while R is Result<A> itself. Subclasses with a narrower R
		// must override this method.
		return (List<R>) ListTools.with(new Result<A>(cardApplication));
	}

	/**
	 * Create the card application for the connection and return the results for
	 * it, if it is accepted by the filter. Returns null if the application can
	 * not be created or is rejected.
	 * 
	 */
	@Override
	protected List<R> findForConnection(ICardConnection connection) {
		// Any exception from creation, filtering or result building yields null, so that
		// connection simply produces no match.
		try {
			A cardApplication = CardProductTools.getCardProduct(connection)
					.createCardApplication(connection, cardApplicationClass);
			// Without a filter and with an accepting filter the code ends the same way. Only a
			// rejecting filter returns null early.
			if (getCardApplicationFilter() == null) {
				return findForApplication(cardApplication);
			} else if (!getCardApplicationFilter().accept(cardApplication)) {
				return null;
			}
			return findForApplication(cardApplication);
		} catch (Exception e) {
			return null;
		}
	}

	public ICardApplicationFilter getCardApplicationFilter() {
		return cardApplicationFilter;
	}

	/**
	 * The filter to check application acceptance for found cards.
	 * 
	 * If no filter is set, all connections capable of creating an application of
	 * the selected cardApplicationClass are returned.
	 * 
	 * @param cardApplicationFilter
	 *          The cardApplicationFilter to set.
	 */
	public void setCardApplicationFilter(
			ICardApplicationFilter cardApplicationFilter) {
		this.cardApplicationFilter = cardApplicationFilter;
	}

}
