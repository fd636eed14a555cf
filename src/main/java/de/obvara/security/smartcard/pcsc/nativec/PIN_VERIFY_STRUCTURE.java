package de.obvara.security.smartcard.pcsc.nativec;

import java.io.ByteArrayOutputStream;

/**
 * The PIN_VERIFY_STRUCTURE of the PC/SC part 10 commands FEATURE_VERIFY_PIN_START/DIRECT: the
 * PIN entry parameters followed by the VERIFY APDU (abData) into which the reader inserts the
 * PIN. Multi-byte fields are little endian.
 */
public class PIN_VERIFY_STRUCTURE {

	private int bTimerOut;

	private int bTimerOut2;

	private int bmFormatString;

	private int bmPINBlockString;

	private int bmPINLengthFormat;

	private int wPINMaxExtraDigit;

	private int bEntryValidationCondition;

	private int bNumberMessage;

	private int wLangId;

	private int bMsgIndex;

	private byte[] bTeoPrologue = new byte[3];

	private byte[] abData = new byte[0];

	public PIN_VERIFY_STRUCTURE() {
		super();
	}

	/**
	 * The number of bytes of {@link #getBytes()}.
	 */
	public int getByteCount() {
		return 19 + abData.length;
	}

	/**
	 * The encoded structure as the reader expects it.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bTimerOut);
		out.write(bTimerOut2);
		out.write(bmFormatString);
		out.write(bmPINBlockString);
		out.write(bmPINLengthFormat);
		out.write(wPINMaxExtraDigit);
		out.write(wPINMaxExtraDigit >> 8);
		out.write(bEntryValidationCondition);
		out.write(bNumberMessage);
		out.write(wLangId);
		out.write(wLangId >> 8);
		out.write(bMsgIndex);
		out.write(bTeoPrologue, 0, 3);
		out.write(abData.length);
		out.write(abData.length >> 8);
		out.write(abData.length >> 16);
		out.write(abData.length >> 24);
		out.write(abData, 0, abData.length);
		return out.toByteArray();
	}

	/**
	 * The minimum (high byte) and maximum (low byte) PIN length.
	 */
	public int getPINMaxExtraDigit() {
		return wPINMaxExtraDigit;
	}

	public void setBEntryValidationCondition(int bEntryValidationCondition) {
		this.bEntryValidationCondition = bEntryValidationCondition;
	}

	public void setBmFormatString(int bmFormatString) {
		this.bmFormatString = bmFormatString;
	}

	public void setBMsgIndex(int bMsgIndex) {
		this.bMsgIndex = bMsgIndex;
	}

	public void setBmPINBlockString(int bmPINBlockString) {
		this.bmPINBlockString = bmPINBlockString;
	}

	public void setBmPINLengthFormat(int bmPINLengthFormat) {
		this.bmPINLengthFormat = bmPINLengthFormat;
	}

	public void setBNumberMessage(int bNumberMessage) {
		this.bNumberMessage = bNumberMessage;
	}

	public void setBTeoPrologue(byte[] bTeoPrologue) {
		this.bTeoPrologue = bTeoPrologue.clone();
	}

	public void setBTimerOut(int bTimerOut) {
		this.bTimerOut = bTimerOut;
	}

	public void setBTimerOut2(int bTimerOut2) {
		this.bTimerOut2 = bTimerOut2;
	}

	/**
	 * The APDU to send to the card.
	 */
	public void setData(byte[] abData) {
		this.abData = abData.clone();
	}

	public void setPINMaxExtraDigit(int wPINMaxExtraDigit) {
		this.wPINMaxExtraDigit = wPINMaxExtraDigit;
	}

	public void setWLangId(int wLangId) {
		this.wLangId = wLangId;
	}
}
