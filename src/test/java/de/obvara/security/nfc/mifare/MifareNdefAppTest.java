package de.obvara.security.nfc.mifare;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.nfc.ndef.NdefMessage;
import de.obvara.security.nfc.ndef.NdefRecord;
import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.stubs.card.MifareTag;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The NDEF message of the stand-in MIFARE Classic tag, found through its application
 * directory.
 */
class MifareNdefAppTest {

	@Test
	void readsTheNdefMessageOfTheDirectory() throws Exception {
		try (StandInReader reader = new StandInReader(new MifareTag())) {
			ICardConnection connection = reader.connect();
			MifareNdefApp app = CardProductTools.getCardProduct(connection).createCardApplication(connection,
					MifareNdefApp.class);

			NdefMessage[] messages = app.readNdefMessages();

			assertEquals(1, messages.length);
			NdefRecord record = messages[0].getRecords().get(0);
			assertEquals(1, record.getTnf());
			assertArrayEquals("U".getBytes(StandardCharsets.US_ASCII), record.getType());
			assertEquals("\u0004" + MifareTag.URI, new String(record.getPayload(), StandardCharsets.US_ASCII));
			connection.close(0);
		}
	}
}
