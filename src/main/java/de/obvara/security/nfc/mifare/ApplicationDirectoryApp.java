/*
 * Declares a card application that reads and writes an ApplicationDirectory, and names this class
 * itself as its card application type.
 */
package de.obvara.security.nfc.mifare;

import de.obvara.security.nfc.common.NfcCardApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ApplicationDirectoryApp extends NfcCardApplication {

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ApplicationDirectoryApp.class;
	}

	public ApplicationDirectory readApplicationDirectory()
			throws CardApplicationException {
		return null;
	}

	public void writeApplicationDirectory(ApplicationDirectory ad)
			throws CardApplicationException {
	}

}
