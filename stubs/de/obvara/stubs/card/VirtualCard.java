/*
 * Stand-in for a contact smartcard (ISO 7816-4 file system with a PKCS#15 application, PINs and
 * RSA/EC keys) in a PC/SC reader. It connects as the card to the virtual reader of
 * vsmartcard-vpcd (pcscd driver, /etc/reader.conf.d/vpcd), which waits for the card on TCP port
 * 35963. Protocol: each message is a 2-byte big-endian length and the bytes; the 1-byte messages
 * 0, 1, 2 and 4 are power off, power on, reset and "get ATR" (answered with the ATR); any other
 * message is a command APDU, answered with the response APDU. The card itself is IsoCard, with
 * the start argument "cardos" as a CardOS multicard (or the MIFARE tag MifareTag, started by its
 * own main).
 *
 * Run: java -cp <classes>:<bcprov>:<bcpkix>:<bcutil> de.obvara.stubs.card.VirtualCard [host [port [cardos]]]
 */
package de.obvara.stubs.card;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * The link between the stand-in card and vpcd.
 */
public class VirtualCard implements Runnable {

	/**
	 * A card (or tag) as vpcd sees it.
	 */
	public interface Chip {

		byte[] getAtr();

		/**
		 * The response APDU to a command APDU.
		 */
		byte[] process(byte[] apdu);

		/**
		 * Power off or reset: the volatile state is lost.
		 */
		void reset();
	}

	public static final String DEFAULT_HOST = "127.0.0.1";

	public static final int DEFAULT_PORT = 35963;

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : DEFAULT_HOST;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		VirtualCard card = new VirtualCard(args.length > 2 && "cardos".equals(args[2]) ? IsoCard.cardOs()
				: new IsoCard(), host, port);
		System.out.println("stand-in card connecting to vpcd at " + host + ":" + port);
		card.run();
	}

	private final Chip card;

	private final String host;

	private final int port;

	private volatile Socket socket;

	public VirtualCard(Chip card, String host, int port) {
		this.card = card;
		this.host = host;
		this.port = port;
	}

	/**
	 * Take the card out of the reader: close the link.
	 */
	public void close() throws IOException {
		Socket s = socket;
		if (s != null) {
			s.close();
		}
	}

	public Chip getCard() {
		return card;
	}

	/**
	 * Connect to vpcd and answer its messages until the link is closed.
	 */
	@Override
	public void run() {
		try (Socket s = new Socket(host, port)) {
			socket = s;
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] message = new byte[in.readUnsignedShort()];
				in.readFully(message);
				byte[] answer = null;
				if (message.length == 1) {
					switch (message[0]) {
					case 0:
					case 1:
					case 2:
						card.reset();
						break;
					case 4:
						answer = card.getAtr();
						break;
					default:
						break;
					}
				} else {
					answer = card.process(message);
				}
				if (answer != null) {
					out.writeShort(answer.length);
					out.write(answer);
					out.flush();
				}
			}
		} catch (EOFException e) {
			// vpcd closed the link
		} catch (IOException e) {
			if (socket == null || !socket.isClosed()) {
				System.err.println("stand-in card: " + e);
			}
		}
	}
}
