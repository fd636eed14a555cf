package de.obvara.security.smartcard.card;

import java.io.ByteArrayOutputStream;

/**
 * The application transmitter for a T=1 connection: it sends the APDU as is and completes the
 * answer the ISO 7816-4 way: on 6Cxx the command is sent again with Le xx, on 61xx the remaining
 * data is fetched by GET RESPONSE.
 */
public class T1CardTransmitter implements ICardTransmitter {

	private final ICardConnection connection;

	public T1CardTransmitter(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * The APDU to send first for <code>request</code>.
	 */
	protected RequestAPDU adapt(RequestAPDU request) {
		return request;
	}

	/**
	 * A copy of <code>request</code> with other data and le, keeping it sensitive.
	 */
	protected RequestAPDU copy(RequestAPDU request, byte[] data, int le) {
		RequestAPDU result = new RequestAPDU(request.getCla(), request.getIns(), request.getP1(), request.getP2(), data,
				le, false);
		result.setSensitiveContent(request.isSensitiveContent());
		return result;
	}

	public ICardConnection getConnection() {
		return connection;
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		ResponseAPDU response = connection.transmit(adapt(request));
		if (response.getSw1() == 0x6C) {
			// wrong Le: repeat with the length the card offers (00 stands for 256)
			int le = response.getSw2() == 0 ? 256 : response.getSw2();
			response = connection.transmit(copy(request, request.getData(), le));
		}
		if (response.getSw1() != 0x61) {
			return response;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(response.getData());
		while (response.getSw1() == 0x61) {
			int le = response.getSw2() == 0 ? 256 : response.getSw2();
			response = connection.transmit(new RequestAPDU(request.getCla() & 0x03, 0xC0, 0x00, 0x00, le, false));
			out.writeBytes(response.getData());
		}
		out.write(response.getSw1());
		out.write(response.getSw2());
		return new ResponseAPDU(out.toByteArray());
	}
}
