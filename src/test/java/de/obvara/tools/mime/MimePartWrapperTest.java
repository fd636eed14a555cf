/*
 * Builds MimePartWrapper trees over a three-part multipart message: a root over the message and
 * its multipart, then one wrapper per body part with the root as parent, which root.getChildren()
 * then lists in index order. The tests check the locator view, lookup of a child by file name,
 * reading and detaching a part, and the rules of SimpleMimePartFilter. With its defaults, the
 * filter accepts attachments and parts without a disposition but refuses inline parts.
 */
package de.obvara.tools.mime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.activation.DataHandler;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The parts of a multipart message as a locator tree, selected with a {@link SimpleMimePartFilter}.
 */
class MimePartWrapperTest {

	/**
	 * A part as it comes from a parsed message.
	 */
	private static MimeBodyPart part(String content, String contentType, String disposition, String fileName)
			throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		// The data handler holds the UTF-8 bytes of the given content type.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(content.getBytes(StandardCharsets.UTF_8), contentType)));
		if (disposition != null) {
			part.setDisposition(disposition);
		}
		if (fileName != null) {
			part.setFileName(fileName);
		}
		// Set last, so that the header holds exactly contentType and overrides the name parameter
		// that setFileName can write into it.
		part.setHeader("Content-Type", contentType);
		return part;
	}

	@Test
	void attachmentsAreFoundReadAndDetached() throws Exception {
		MimeMultipart multipart = new MimeMultipart(part("body text", "text/plain", null, null),
				part("%PDF report", "application/pdf", Part.ATTACHMENT, "report.pdf"),
				part("png bytes", "image/png", Part.INLINE, "logo.png"));
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setContent(multipart);
		// Updates the message headers before the message is wrapped.
		message.saveChanges();

		MimePartWrapper root = new MimePartWrapper(null, message, multipart);
		for (int i = 0; i < multipart.getCount(); i++) {
			new MimePartWrapper(root, (MimeBodyPart) multipart.getBodyPart(i));
		}
		ILocator locator = root.getLocator();
		assertTrue(locator.isDirectory());
		// The root locator is a directory with one locator per part: 3.
		assertEquals(3, locator.listLocators((parent, name) -> true).length);

		SimpleMimePartFilter filter = new SimpleMimePartFilter();
		// ".+" demands a non-empty file name. The body text has none and logo.png is inline, which
		// the defaults refuse, so only report.pdf passes.
		filter.setAcceptFilenameExpression(".+");
		List<String> attachments = new ArrayList<>();
		for (MimePartWrapper child : root.getChildren()) {
			if (filter.accept(child.getMimePart())) {
				attachments.add(child.getFileName());
			}
		}
		assertEquals(List.of("report.pdf"), attachments);

		ILocator report = locator.getChild("report.pdf");
		// getChild returns the very locator held by the wrapper at index 1, and that locator's
		// parent is the root locator.
		assertSame(root.getChildren().get(1).getLocator(), report);
		assertSame(locator, report.getParent());
		assertEquals("%PDF report", new String(StreamTools.toByteArray(report.getInputStream()), StandardCharsets.UTF_8));

		// Detaching removes the part from the multipart itself, so the count drops from 3 to 2.
		// After saveChanges, the lookup gives null and the written message no longer mentions
		// report.pdf.
		root.getChildren().get(1).detach();
		message.saveChanges();
		assertEquals(2, multipart.getCount());
		assertNull(locator.getChild("report.pdf"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		assertFalse(out.toString(StandardCharsets.US_ASCII).contains("report.pdf"));
	}

	@Test
	void filterRulesAndFileNameFallbacks() throws Exception {
		MimeBodyPart attachment = part("a", "application/pdf", Part.ATTACHMENT, "a.PDF");
		MimeBodyPart inline = part("b", "image/png", Part.INLINE, "b.png");
		MimeBodyPart plain = part("c", "text/plain", null, null);
		SimpleMimePartFilter filter = new SimpleMimePartFilter();
		// Defaults: the attachment and the part without a disposition pass, and the inline part is
		// refused; the two setters below reverse the disposition rules.
		assertArrayEquals(new boolean[] { true, false, true },
				new boolean[] { filter.accept(attachment), filter.accept(inline), filter.accept(plain) });
		filter.setAcceptDispositionInline(true);
		filter.setAcceptDispositionAttachment(false);
		assertArrayEquals(new boolean[] { false, true, true },
				new boolean[] { filter.accept(attachment), filter.accept(inline), filter.accept(plain) });

		// expressions match the whole value, ignoring case; a missing file name counts as ""
		SimpleMimePartFilter pdf = new SimpleMimePartFilter();
		pdf.setAcceptContentTypeExpression("APPLICATION/.*");
		pdf.setAcceptFilenameExpression(".*\\.pdf");
		// "APPLICATION/.*" matches "application/pdf" ignoring case, and ".*\.pdf" matches "a.PDF".
		// The plain part fails on its text/plain type.
		assertTrue(pdf.accept(attachment));
		assertFalse(pdf.accept(plain));
		SimpleMimePartFilter partial = new SimpleMimePartFilter();
		partial.setAcceptContentTypeExpression("pdf");
		// "pdf" is only part of "application/pdf" and must match the whole value, so the part is
		// refused.
		assertFalse(partial.accept(attachment));

		// a part without file name is named by its content type's "name" parameter, else ""
		MimeBodyPart named = part("d", "text/plain; name=\"d.txt\"", null, null);
		// The Content-Type header keeps its name parameter because the helper sets that header
		// last.
		assertEquals("d.txt", new MimePartWrapper(null, named).getFileName());
		assertEquals("", new MimePartWrapper(null, plain).getFileName());
	}

}
