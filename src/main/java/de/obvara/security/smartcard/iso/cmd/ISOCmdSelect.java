/*
 * Builds SELECT requests (instruction 0xA4) and turns SELECT responses into file information.
 * Every builder takes a result type for P2, defaulting to defaultResultType, and derives the
 * expected length from it through getLE. The selectUsingAny and supportSelectParent settings
 * decide which P1 the child builders use and whether parent selection is offered at all. Responses
 * go through getFCP, which accepts only a top-level FCP template.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.FCPbasedFileInfo;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * The "SELECT" command as used by ISO cards.
 * <p>
 * The response can return a data field.
 * 
 * The result type is defined by P2 (ISO/IEC 7816-4:2005 (E)):
 * <table border="1">
 * <thead>
 * <tr>
 * <td>P2 (b4 b3 b2 b1)</td>
 * <td>Result</td>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>0</td>
 * <td>FCI</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>FCP</td>
 * </tr>
 * <tr>
 * <td>c</td>
 * <td>No data</td>
 * </tr>
 * </tbody>
 * </table>
 */

public class ISOCmdSelect extends AbstractCmd implements ICmdSelect {

	/**
	 * Starts at 0x04, the FCP result type; every one-argument builder and getResultType(true) read
	 * it.
	 */
	private int defaultResultType = 0x04;

	private boolean supportSelectParent = true;

	/**
	 * When set, child DF and EF selection use P1 0x00 instead of 0x01 or 0x02.
	 */
	private boolean selectUsingAny = false;

	public ISOCmdSelect() {
		super();
	}

	public CardFileInfo createCardFileInfo(ResponseAPDU response)
			throws CardApplicationException {
		try {
			// getFCP already yields null for empty data or a non-FCP template. This method also
			// catches every exception, including a CardApplicationException from parsing, and
			// returns null, so callers cannot tell a failed parse from an absent FCP.
			FCP fcp = getFCP(response);
			if (fcp == null) {
				return null;
			}
			return new FCPbasedFileInfo(fcp);
		} catch (Exception e) {
			Log.warn("failed to create FCP for {}" + response.getData());
			return null;
		}
	}

	public RequestAPDU createSelectAny(CardFileId fileId) {
		return createSelectAny(fileId, getDefaultResultType());
	}

	public RequestAPDU createSelectAny(CardFileId fileId, int resultType) {
		return new RequestAPDU(getCla(), 0xA4, 0x00, resultType, fileId
				.getBytes(), getLE(resultType), false);
	}

	public RequestAPDU createSelectChildDf(CardFileId fileId) {
		return createSelectChildDf(fileId, getDefaultResultType());
	}

	public RequestAPDU createSelectChildDf(CardFileId fileId, int resultType) {
		int p1 = isSelectUsingAny() ? 0x00 : 0x01;
		return new RequestAPDU(getCla(), 0xA4, p1, resultType, fileId
				.getBytes(), getLE(resultType), false);
	}

	public RequestAPDU createSelectChildEf(CardFileId fileId) {
		return createSelectChildEf(fileId, getDefaultResultType());
	}

	public RequestAPDU createSelectChildEf(CardFileId fileId, int resultType) {
		int p1 = isSelectUsingAny() ? 0x00 : 0x02;
		return new RequestAPDU(getCla(), 0xA4, p1, resultType, fileId
				.getBytes(), getLE(resultType), false);
	}

	public RequestAPDU createSelectDfName(CardFileName fileId) {
		return createSelectDfName(fileId, getDefaultResultType());
	}

	/**
	 * P1 is fixed at 0x04 here; selectUsingAny does not apply to selection by name.
	 */
	public RequestAPDU createSelectDfName(CardFileName fileId, int resultType) {
		int p1 = 0x04;
		return new RequestAPDU(getCla(), 0xA4, p1, resultType, fileId
				.getBytes(), getLE(resultType), false);
	}

	public RequestAPDU createSelectMf() {
		return createSelectMf(getDefaultResultType());
	}

	public RequestAPDU createSelectMf(int resultType) {
		// The master file is selected by its fixed id with P1 0x00.
		return new RequestAPDU(getCla(), 0xA4, 0x00, resultType,
				CardFileId.MF.getBytes(), getLE(resultType), false);
	}

	public RequestAPDU createSelectParent() {
		// Returns null when parent selection is disabled, so callers must check for null before
		// sending.
		if (!isSupportSelectParent()) {
			return null;
		}
		return createSelectParent(getDefaultResultType());
	}

	public RequestAPDU createSelectParent(int resultType) {
		if (!isSupportSelectParent()) {
			return null;
		}
		return new RequestAPDU(getCla(), 0xA4, 0x03, resultType,
				getLE(resultType), false);
	}

	public Class<ICmdSelect> getCommandType() {
		return ICmdSelect.class;
	}

	public int getDefaultResultType() {
		return defaultResultType;
	}

	public FCP getFCP(ResponseAPDU response) throws CardApplicationException {
		byte[] data = response.getData();
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// Only the first BER element of the data is parsed; an FCI or other top-level template
			// yields null rather than an error.
			TlvElement fcpTemplate = Iso7816BerElement.parseElement(data, 0,
					data.length);

			if (fcpTemplate == null)
				return null;
			if (fcpTemplate.getIdentifier() != FCP.TAG) {
				return null;
			}
			return new FCP(fcpTemplate);
		} catch (IOException e) {
			// An IOException from parsing is wrapped into a CardApplicationException.
			throw CardApplicationException.create(e);
		}
	}

	public int getIns() {
		return 0xA4;
	}

	public int getLE(int resultType) {
		// The no-data result type 0x0C gets -1; every other type gets 0.
		if (resultType == 0x0C) {
			return -1;
		} else {
			return 0;
		}
	}

	public int getResultType(boolean returnFCP) {
		// false picks 0x0C (no data); true picks the configured default, which is not necessarily
		// FCP.
		return returnFCP ? getDefaultResultType()
				: 0x0C;
	}

	public boolean isSelectUsingAny() {
		return selectUsingAny;
	}

	public boolean isSupportSelectParent() {
		return supportSelectParent;
	}

	public void setDefaultResultType(int defaultResultType) {
		this.defaultResultType = defaultResultType;
	}

	public void setSelectUsingAny(boolean selectUsingAny) {
		this.selectUsingAny = selectUsingAny;
	}

	public void setSupportSelectParent(boolean supportSelectParent) {
		this.supportSelectParent = supportSelectParent;
	}
}
