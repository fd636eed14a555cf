/*
 * Scans a GreenMail mailbox over POP3 and IMAP with MailScanner. The mailbox holds two messages: a
 * multipart "Order 1" with a text body and a PDF attachment, and a plain "Newsletter". One test
 * follows a shared message log across three scans, checking that handled messages are skipped by
 * later scanners and deleted when asked. The other test checks that a server which accepts a
 * connection but never answers ends the scan with MessagingException within a time limit. Each
 * test gets a fresh server, which is stopped afterwards.
 */
package de.obvara.tools.mail.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Scanning a mailbox of a GreenMail server over POP3 and IMAP.
 */
class MailScannerTest {

	/**
	 * Records the subjects and attachments of the messages it handles.
	 */
	static class Handler implements IMessageHandler {

		/**
		 * Subjects in the order the messages are handled.
		 */
		final List<String> subjects = new ArrayList<>();

		/**
		 * One entry per attachment, as "typedName=content", so that a single string comparison
		 * checks both.
		 */
		final List<String> attachments = new ArrayList<>();

		@Override
		public boolean handleMessage(Message message) throws MessagingException, IOException {
			subjects.add(message.getSubject());
			// Only multipart content yields attachments; the plain Newsletter adds just its
			// subject.
			if (message.getContent() instanceof MimeMultipart) {
				for (ILocator locator : MessageTools.getAttachments((MimeMultipart) message.getContent())) {
					attachments.add(locator.getTypedName() + "="
							+ new String(StreamTools.toByteArray(locator.getInputStream()), StandardCharsets.UTF_8));
				}
			}
			// Accepts every message it is given; the scans expect such messages to be logged and,
			// with deletion set, removed.
			return true;
		}
	}

	private GreenMail greenMail;

	@BeforeEach
	void startServer() throws Exception {
		greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
		greenMail.start();
		// "scan" and "secret" are the login that scanner() uses; the address is the mailbox the
		// messages are delivered to.
		GreenMailUser user = greenMail.setUser("scan@example.org", "scan", "secret");
		Session session = Session.getInstance(new Properties());
		MimeMessage order = new MimeMessage(session);
		order.setFrom(new InternetAddress("a@example.org"));
		order.setSubject("Order 1");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("see attachment");
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setContent("pdf bytes", "application/pdf");
		attachment.setFileName("order.pdf");
		// Only this part gets a file name and an attachment disposition, yet the handler later
		// also reports the text body as an attachment.
		attachment.setDisposition(Part.ATTACHMENT);
		order.setContent(new MimeMultipart(text, attachment));
		order.saveChanges();
		user.deliver(order);
		MimeMessage other = new MimeMessage(session);
		other.setFrom(new InternetAddress("b@example.org"));
		other.setSubject("Newsletter");
		other.setText("news");
		user.deliver(other);
	}

	@AfterEach
	void stopServer() {
		greenMail.stop();
	}

	private MailScanner scanner(String protocol, int port) {
		MailScanner scanner = new MailScanner();
		scanner.setProtocol(protocol);
		scanner.setHost("127.0.0.1");
		scanner.setPort(port);
		scanner.setUser("scan");
		scanner.setPassword(Secret.hide("secret".toCharArray()));
		// A short timeout of 2; the silent-server test needs the scan to fail well inside its
		// 8-second limit.
		scanner.setTimeout(2);
		return scanner;
	}

	@Test
	void acceptedMessagesAreHandledOnceAcrossScans(@TempDir Path dir) throws Exception {
		String log = dir.resolve("history.xml").toString();
		MailScanner pop3 = scanner("pop3", greenMail.getPop3().getPort());
		// Restricts the POP3 scan to subjects matching "Order.*", so "Newsletter" is not handled.
		pop3.setMonitorSubject("Order.*");
		pop3.setMessageLogFile(log);
		Handler handler = new Handler();
		pop3.scan(handler);
		assertEquals(List.of("Order 1"), handler.subjects);
		assertEquals(2, handler.attachments.size());
		// The text body counts as an attachment too, under a generated name of "body" followed by
		// digits.
		assertTrue(handler.attachments.get(0).matches("body\\d+\\.txt=see attachment"));
		assertEquals("order.pdf=pdf bytes", handler.attachments.get(1));
		// The log records the handled message together with its subject attribute.
		assertTrue(Files.readString(Path.of(log)).contains("subject=\"Order 1\""));

		// a new scanner reading the same log skips the handled message, and deletes what it handles
		MailScanner imap = scanner("imap", greenMail.getImap().getPort());
		imap.setMessageLogFile(log);
		imap.setDeleteMessage(true);
		handler = new Handler();
		imap.scan(handler);
		// This scanner reads the same log and has no subject filter, so "Order 1" is skipped as
		// already handled and only "Newsletter" is handled, then deleted.
		assertEquals(List.of("Newsletter"), handler.subjects);

		// only the message not handled is left in the mailbox
		handler = new Handler();
		// A scanner without a log handles everything left. Only "Order 1" remains, because the
		// POP3 scan handled it without deleting it.
		scanner("imap", greenMail.getImap().getPort()).scan(handler);
		assertEquals(List.of("Order 1"), handler.subjects);
	}

	@Test
	void silentServerEndsTheScanAfterTheTimeout() throws Exception {
		// Binds a free loopback port with a backlog of 1. The acceptor takes one connection and
		// holds it for 10 s without sending anything.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread acceptor = new Thread(() -> {
				try (Socket socket = silent.accept()) {
					Thread.sleep(10000);
				} catch (Exception e) {
					// closed by the test
				}
			});
			acceptor.start();
			// Aborts after 8 s, so the scan has to fail through its own timeout; the 10 s hold is
			// longer than this limit.
			assertTimeoutPreemptively(Duration.ofSeconds(8), () -> {
				assertThrows(MessagingException.class, () -> scanner("pop3", silent.getLocalPort()).scan(new Handler()));
			});
			// Ends the acceptor's sleep; its catch swallows the interruption, and
			// try-with-resources then closes the server socket.
			acceptor.interrupt();
		}
	}

}
