/*
 * Sends two messages through the "pool" transport to a GreenMail SMTP server on a free port. It
 * then checks TransportManager's pooling directly: a closed CachedTransport is handed out again
 * for the same host, and a transport requested after closeManager stays connected. The finally
 * block closes the manager and stops the server even when an assertion fails.
 */
package de.obvara.tools.mail.protocol.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sending through the "pool" transport to a GreenMail SMTP server.
 */
class PoolTransportTest {

	@Test
	void messagesAreSentThroughOnePooledConnection() throws Exception {
		// dynamicPort picks a free port, which is passed to the session as mail.smtp.port so that
		// the transport connects there.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		try {
			Properties properties = new Properties();
			properties.put("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
			Session session = Session.getInstance(properties);
			for (int i = 1; i <= 2; i++) {
				// the provider comes from META-INF/javamail.providers
				Transport transport = session.getTransport("pool");
				assertInstanceOf(PoolTransport.class, transport);
				// Null user and password: the connection is made without credentials.
				transport.connect("127.0.0.1", null, null);
				assertTrue(transport.isConnected());
				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress("sender@example.org"));
				message.setRecipient(Message.RecipientType.TO, new InternetAddress("receiver@example.org"));
				message.setSubject("message " + i);
				message.setText("text " + i);
				transport.sendMessage(message, message.getAllRecipients());
				transport.close();
			}
			// Each round closes its transport after sending; this waits up to 5000 ms for both
			// messages to arrive.
			assertTrue(greenMail.waitForIncomingEmail(5000, 2));
			assertEquals("message 2", greenMail.getReceivedMessages()[1].getSubject());
			// a returned connection is handed out again
			CachedTransport first = TransportManager.getTransport(session, "127.0.0.1", null, null);
			first.close();
			// After close, the same object comes back and is still connected, so closing returns
			// it to the pool instead of disconnecting.
			CachedTransport second = TransportManager.getTransport(session, "127.0.0.1", null, null);
			assertSame(first, second);
			assertTrue(second.isConnected());
			second.close();
			// a transport asked for while the manager closes stays open when the manager's thread ends
			TransportManager.closeManager();
			CachedTransport third = TransportManager.getTransport(session, "127.0.0.1", null, null);
			// The 6000 ms wait gives the manager's thread time to end after closeManager; the
			// transport must still be connected afterwards.
			Thread.sleep(6000);
			assertTrue(third.isConnected());
			third.close();
		} finally {
			TransportManager.closeManager();
			greenMail.stop();
		}
	}

}
