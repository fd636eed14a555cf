package de.obvara.security.smartcard.card;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

/**
 * How the transmitters complete an answer: GET RESPONSE on 61xx, a repeat with the offered Le on
 * 6Cxx, and T=0 commands with data sent without Le.
 */
class T1CardTransmitterTest {

	private final List<String> sent = new ArrayList<>();

	private final Deque<String> answers = new ArrayDeque<>();

	/**
	 * A connection that records the APDUs and gives the scripted answers.
	 */
	private ICardConnection connection() {
		return (ICardConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICardConnection.class }, (proxy, method, args) -> {
					sent.add(Hex.toHexString(((RequestAPDU) args[0]).getBytes()).toUpperCase());
					return new ResponseAPDU(Hex.decode(answers.removeFirst()));
				});
	}

	@Test
	void fetchesTheAnswerOnT0() throws CardException {
		answers.add("6104");
		answers.add("01020304" + "6102");
		answers.add("0506" + "9000");
		ResponseAPDU response = new T0CardTransmitter(connection())
				.transmit(new RequestAPDU(0x00, 0x88, 0x00, 0x00, Hex.decode("AABB"), 0, false));
		assertEquals("0102030405069000", Hex.toHexString(response.getBytes()).toUpperCase());
		assertEquals(List.of("00880000" + "02AABB", "00C0000004", "00C0000002"), sent);
	}

	@Test
	void repeatsWithTheOfferedLength() throws CardException {
		answers.add("6C08");
		answers.add("1122334455667788" + "9000");
		ResponseAPDU response = new T1CardTransmitter(connection())
				.transmit(new RequestAPDU(0x00, 0x84, 0x00, 0x00, 0x10, false));
		assertEquals(0x9000, response.getSw());
		assertEquals(8, response.getData().length);
		assertEquals(List.of("0084000010", "0084000008"), sent);
	}
}
