package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Selects and reads the files of a card.
 */
public interface IFileSystemApplication extends ICardApplication {

	/**
	 * The whole content of the transparent EF.
	 */
	byte[] readBinary(CardFileSelector selector) throws CardApplicationException;

	/**
	 * A record of the EF (record 0: the current one).
	 */
	byte[] readRecord(CardFileSelector selector, int recordNumber) throws CardApplicationException;

	/**
	 * As {@link #readRecord(CardFileSelector, int)}, read once per card.
	 */
	byte[] readRecordCached(CardFileSelector selector, int recordNumber) throws CardApplicationException;

	/**
	 * Select the DF, unless it is the current one.
	 *
	 * @param fcp
	 *            true to ask for the file control parameters
	 * @return the file information, null if none was asked for or the DF was current
	 */
	CardFileInfo selectDf(CardFileSelector selector, boolean fcp) throws CardApplicationException;

	/**
	 * Select the EF, unless it is the current one; an EF given by its SFI is only noted.
	 *
	 * @see #selectDf(CardFileSelector, boolean)
	 */
	CardFileInfo selectEf(CardFileSelector selector, boolean fcp) throws CardApplicationException;

}
