package de.obvara.security.smartcard.card;

/**
 * The application transmitter for a T=0 connection. T=0 can't carry data and Le in one command:
 * a command with both is sent without Le, the card then offers its answer with 61xx, which is
 * fetched by GET RESPONSE (see {@link T1CardTransmitter}).
 */
public class T0CardTransmitter extends T1CardTransmitter {

	public T0CardTransmitter(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected RequestAPDU adapt(RequestAPDU request) {
		if (request.getData().length > 0 && request.getLe() >= 0) {
			return copy(request, request.getData(), -1);
		}
		return request;
	}
}
