package de.obvara.security.smartcard.model.app;

public class CardStatusCodeException extends CardApplicationException {

	private int sw1 = 0x6f;

	private int sw2 = 0x00;

	/**
	 * Create a new exception from a card response status code.
	 * 
	 * @param sw1
	 *          The first of the two response code bytes.
	 * @param sw2
	 *          The second of the two response code bytes.
	 */
	public CardStatusCodeException(int sw1, int sw2) {
		super();
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	/**
	 * Create a new exception from a card response status code.
	 * 
	 * @param sw1
	 *          The first of the two response code bytes.
	 * @param sw2
	 *          The second of the two response code bytes.
	 * @param message
	 *          The exception message.
	 */
	public CardStatusCodeException(int sw1, int sw2, String message) {
		super(message);
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	@Override
	public String getMessage() {
		String msg = super.getMessage();
		// Zero only when both status words are zero; then the message is left unchanged.
		if (getSw() == 0x00) {
			return msg;
		}
		// Hex is lowercase and unpadded. For example, 0x63C2 is appended as " (63c2)".
		return msg + " (" + Integer.toHexString(getSw()) + ")";
	}

	/**
	 * The full response code.
	 * 
	 * @return The 16 bit response code.
	 */
	public int getSw() {
		// sw1 is the high byte: sw1 0x69 and sw2 0x83 give 0x6983.
		return (sw1 << 8) + sw2;
	}

	/**
	 * The first of the two response code bytes.
	 * 
	 * @return The first response code byte.
	 */
	public int getSw1() {
		return sw1;
	}

	/**
	 * The second of the two response code bytes.
	 * 
	 * @return The second response code byte.
	 */
	public int getSw2() {
		return sw2;
	}
}
