package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * A {@link ICardApplicationFilter} is used to filter the
 * {@link ICardApplication}s found by a detector.
 */
public interface ICardApplicationFilter {

	/**
	 * Returning false drops the application, and the detector then returns null for that
	 * connection.
	 */
	public boolean accept(ICardApplication cardApplication);

}
