/*
 * A card, run by a VirtualCard thread, is put into a vpcd virtual reader and the PC/SC system and
 * terminal that see it are handed to the tests. The constructor registers the card products if no
 * factory bean exists, opens PC/SC, picks the lowest named "Virtual PCD" reader, starts the card
 * and waits until the reader holds it. close stops the card, waits until the reader is empty and
 * then disposes the system, which leaves the reader free for the next instance.
 */
package de.obvara.security.smartcard;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.pcsc.PCSCCardSystem;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.stubs.card.IsoCard;
import de.obvara.stubs.card.VirtualCard;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.infoset.ElementFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * The stand-in card in the virtual reader of vsmartcard-vpcd (pcscd, port 35963) and the card
 * products of the program registered as their bean; aborts the test without a PC/SC service or
 * free virtual reader.
 */
public class StandInReader implements AutoCloseable {

	/**
	 * Register the program's card product factory, as its bean configuration does.
	 */
	public static void registerCardProducts() throws Exception {
		// Only when no factory bean exists yet, so creating more readers never registers a second
		// one.
		if (BeanContainer.get().lookupBeans(null, ICardProductFactory.class).isEmpty()) {
			CiCardProductFactory factory = new CiCardProductFactory();
			factory.configure(ElementFactory.get().parse(new ByteArrayInputStream(
					"<bean id=\"cardProductFactory\"/>".getBytes(StandardCharsets.UTF_8))).getRootElement());
			BeanContainer.get().registerBean("cardProductFactory", null, factory);
		}
	}

	private static void await(ICardSystem system, ICardTerminal terminal, boolean present) throws CardException {
		// A 20 second deadline; each wait is capped at one second, so with 20,000 ms left it waits
		// 1,000 and checks the terminal again.
		long deadline = System.currentTimeMillis() + 20000;
		while ((terminal.getCard() != null) != present) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				throw new AssertionError("card " + (present ? "not inserted" : "not removed"));
			}
			system.waitForChange(Math.min(left, 1000));
		}
	}

	private final PCSCCardSystem system;

	private final ICardTerminal terminal;

	private final VirtualCard virtualCard;

	public StandInReader() throws Exception {
		this(new IsoCard());
	}

	/**
	 * With <code>card</code> (e.g. the MIFARE tag) in the reader.
	 */
	public StandInReader(VirtualCard.Chip card) throws Exception {
		registerCardProducts();
		try {
			system = new PCSCCardSystem();
		} catch (CardException e) {
			Assumptions.abort("no PC/SC service: " + e.getMessage());
			// Never reached, since abort throws; it tells Java's definite assignment rules that
			// the final field need not be set after this catch.
			throw e;
		}
		ICardTerminal found = null;
		for (ICardTerminal t : system.getCardTerminals()) {
			// Taking the lowest name makes the choice the same on every run when vpcd offers
			// several readers.
			if (t.getName().startsWith("Virtual PCD") && (found == null || t.getName().compareTo(found.getName()) < 0)) {
				found = t;
			}
		}
		terminal = found;
		// A card already in the reader means something else is using it, so the test is skipped
		// after freeing PC/SC.
		if (terminal == null || terminal.getCard() != null) {
			system.dispose();
			Assumptions.abort("no free vpcd reader");
		}
		virtualCard = new VirtualCard(card, VirtualCard.DEFAULT_HOST, VirtualCard.DEFAULT_PORT);
		// The card connects to vpcd at its default host and port from its own thread, while this
		// thread waits for the insertion.
		new Thread(virtualCard, "stand-in card").start();
		await(system, terminal, true);
	}

	@Override
	public void close() throws Exception {
		virtualCard.close();
		// Waiting for removal lets the next instance find the reader empty.
		await(system, terminal, false);
		system.dispose();
	}

	/**
	 * A new shared connection to the card.
	 */
	public ICardConnection connect() throws Exception {
		// Waits at most ten seconds for the connection.
		return terminal.getCard().connectShared(_PCSC.SCARD_PROTOCOL_ANY, null).get(10, TimeUnit.SECONDS);
	}

	public IsoCard getCard() {
		return (IsoCard) virtualCard.getCard();
	}

	public PCSCCardSystem getSystem() {
		return system;
	}

	public ICardTerminal getTerminal() {
		return terminal;
	}

}
