/*
 * Supplies a card's historical bytes. It uses the ATR when they are present there, and otherwise
 * asks the card with a GET DATA command for 5F52. get checks a card attribute before building a
 * new instance through create.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.tools.attribute.Attribute;

public class HistoricalBytes {
	private static final Attribute ATTR_HISTORICALBYTES = new Attribute("historicalBytes"); //$NON-NLS-1$

	private static final RequestAPDU REQUEST_GET_DATA = new RequestAPDU(0x00,
			0xCA, 0x5F, 0x52);

	protected static HistoricalBytes create(ICardConnection connection) {
		HistoricalBytes me = null;
		ATR atr = connection.getCard().getAtr();
		// An empty ATR section triggers the card request instead.
		if (atr.getHistoricalBytesSize() == 0) {
			// no historical bytes in ATR, now try a read request
			try {
				ResponseAPDU response = connection.transmit(new RequestAPDU(0x00, 0xCA, 0x5F, 0x52, 0, false));
				// Any status word other than 0x9000 leaves the result null, while a transmission
				// exception gives an empty byte array instead.
				if (response.getSw() == 0x9000) {
					me = new HistoricalBytes(response.getData());
				}
			} catch (CardException e) {
				me = new HistoricalBytes(new byte[0]);
			}
		} else {
			me = new HistoricalBytes(atr.getHistoricalBytes());
		}
		return me;
	}

	public static HistoricalBytes get(ICardConnection connection) {
		// A value already stored under the attribute is reused; otherwise a new instance is built
		// from the connection.
		HistoricalBytes me = (HistoricalBytes) connection.getCard().getAttribute(
				ATTR_HISTORICALBYTES);
		if (me == null) {
			me = create(connection);
		}
		return me;
	}

	private final byte bytes[];

	protected HistoricalBytes(byte[] bytes) {
		super();
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean isStatusIndicatorPresent() {
		if (bytes.length < 1) {
			return false;
		}
		// An empty array reports false; otherwise a first byte of 0x00 is treated as the marker.
		return bytes[0] == 0x00;
	}
}
