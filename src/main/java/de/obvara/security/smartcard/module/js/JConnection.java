/*
 * Wraps an ICardConnection so scripts can send APDUs and manage transactions without building
 * RequestAPDU or ResponseAPDU objects themselves. The shorter request overloads fill in null data
 * or an le of 0 and funnel into the six-argument one, which builds a RequestAPDU and wraps the
 * card's reply in a new JResponse. transmit accepts either a JRequest or a hex string holding a
 * complete APDU. create keeps one wrapper per connection under the "js" attribute.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.hex.HexTools;

import java.util.concurrent.Future;

public class JConnection {

	private static final Attribute ATTR_JS = new Attribute("js");

	/**
	 * Create a JConnection. Return null for null.
	 * 
	 * @param connection
	 * @return
	 */
	public static JConnection create(ICardConnection connection) {
		if (connection == null) {
			return null;
		}
		// Reuses the wrapper stored on this connection. A new one is made and stored only when
		// none is found.
		JConnection jConnection = (JConnection) connection
				.getAttribute(ATTR_JS);
		if (jConnection == null) {
			jConnection = new JConnection(connection);
			connection.setAttribute(ATTR_JS, jConnection);
		}
		return jConnection;
	}

	private final ICardConnection connection;

	protected JConnection(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	public Future<Void> beginTransaction(ITaskCallback<Void> callback) {
		// Starting a transaction is asynchronous and is reported through callback and the returned
		// Future. endTransaction delegates the matching end.
		return connection.beginTransaction(callback);
	}

	public void close(int disposition) throws CardException {
		connection.close(disposition);
	}

	public byte[] controlMapped(int controlCode, byte[] sendData, int offset,
			int length, int type) throws CardException {
		return connection.controlMapped(controlCode, sendData, offset, length,
				type);
	}

	public void endTransaction() throws CardException {
		connection.endTransaction();
	}

	public JCard getCard() {
		return JCard.create(connection.getCard());
	}

	public JCardTerminal getCardTerminal() {
		return JCardTerminal.create(connection.getCardTerminal());
	}

	protected ICardConnection getConnection() {
		return connection;
	}

	public int getProtocol() {
		return connection.getProtocol();
	}

	public void getStatus() throws CardException {
		connection.getStatus();
	}

	public boolean isTransactionActive() {
		return connection.isTransactionActive();
	}

	public boolean isValid() {
		return connection.isValid();
	}

	public void reconnect(int initialDisposition) throws CardException {
		connection.reconnect(initialDisposition);
	}

	public JResponse request(int cla, int ins, int p1, int p2)
			throws CardException {
		// Sends only the header fields, with null data and an le of 0.
		return request(cla, ins, p1, p2, null, 0);
	}

	public JResponse request(int cla, int ins, int p1, int p2, byte[] data)
			throws CardException {
		return request(cla, ins, p1, p2, data, 0);
	}

	public JResponse request(int cla, int ins, int p1, int p2, byte[] data,
			int le) throws CardException {
		// Every request overload reaches here. Each reply is wrapped in a fresh JResponse, and a
		// null reply gives null.
		RequestAPDU apdu = new RequestAPDU(cla, ins, p1, p2, data, le, false);
		return JResponse.create(connection.transmit(apdu));
	}

	public JResponse request(int cla, int ins, int p1, int p2, int le)
			throws CardException {
		return request(cla, ins, p1, p2, null, le);
	}

	public JResponse transmit(JRequest request) throws CardException {
		// request must not be null, since its RequestAPDU is fetched without a check.
		return JResponse.create(connection.transmit(request.getRequest()));
	}

	/**
	 * Transmit the given <code>apduData</code> (a string of hexchars) to the
	 * card.
	 * 
	 * @param apduData
	 *            A string of hexchars representing the apdu to send.
	 * 
	 * @return The response as received from the card.
	 * 
	 * @throws CardException
	 */
	public JResponse transmit(String apduData) throws CardException {
		// The whole APDU, header included, comes from the hex string and is parsed by RequestAPDU
		// rather than assembled from separate fields.
		byte[] input = HexTools.hexStringToBytes(apduData);
		RequestAPDU cmd = new RequestAPDU(input);
		return JResponse.create(connection.transmit(cmd));
	}

}
