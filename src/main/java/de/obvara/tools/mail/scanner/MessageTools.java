/*
 * Flattens a MIME multipart tree into a list of in-memory ILocator buffers and can wrap an
 * ILocator as a MimeMultipart. getAttachments walks the parts in order and recurses into nested
 * multiparts. Attachment and inline parts keep their own file names, while parts without a
 * disposition get a generated "body" name with an extension taken from their content type. Parts
 * with any other disposition are dropped.
 */
package de.obvara.tools.mail.scanner;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.mime.ContentTypeMap;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import jakarta.activation.DataSource;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of helper methods for extracting the multpart elements of a
 * message.
 */
public class MessageTools {

	public static final String MULTIPART = "multipart/"; //$NON-NLS-1$
	public static String DEFAULT_EXT = ".txt"; //$NON-NLS-1$
	public static String DEFAULT_BODY = "body"; //$NON-NLS-1$
	public static String DEFAULT_MIME = "text/plain"; //$NON-NLS-1$
	/**
	 * Static and never reset, so generated names keep counting up across all calls and messages
	 * rather than starting at zero for each message.
	 */
	private static int fileCounter = 0;

	public static List<ILocator> getAttachments(MimeMultipart multipart) throws MessagingException,
			IOException {
		List<ILocator> elements = new ArrayList<ILocator>();
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart bodyPart = multipart.getBodyPart(i);
			// Pass thru the attachment as is
			if (Part.ATTACHMENT.equalsIgnoreCase(bodyPart.getDisposition())) {
				elements.add(new ByteArrayLocator(
						StreamTools.toByteArray(bodyPart.getInputStream()),
						FileTools.getBaseName(bodyPart.getFileName()),
						FileTools.getExtension(bodyPart.getFileName())));
			} else if (Part.INLINE.equalsIgnoreCase(bodyPart.getDisposition())) {
				elements.add(new ByteArrayLocator(
						StreamTools.toByteArray(bodyPart.getInputStream()),
						FileTools.getBaseName(bodyPart.getFileName()),
						FileTools.getExtension(bodyPart.getFileName())));
			} else if (isMultipart(bodyPart.getContentType())) {
				// Nested results are appended in place, so the list keeps the document order of
				// the leaf parts.
				elements.addAll(getAttachments((MimeMultipart) bodyPart.getContent()));
			} else if (null == bodyPart.getDisposition()) {
				// See if its plain text, make it a text file
				String contentType = bodyPart.getContentType();
				if (StringTools.isEmpty(contentType)) {
					contentType = DEFAULT_MIME;
				}
				// Parameters are cut off, so "text/html; charset=UTF-8" becomes "text/html" before
				// the extension lookup.
				int parmIndex = contentType.indexOf(";"); //$NON-NLS-1$
				if (parmIndex > 0) {
					contentType = contentType.substring(0, parmIndex);
				}
				String extension = ContentTypeMap.instance().getExtension(contentType);
				if (StringTools.isEmpty(extension)) {
					extension = DEFAULT_EXT;
				}
				// An extension of ".text" is replaced by ".txt", the same as when no extension is
				// known.
				if (extension.equals(".text")) { //$NON-NLS-1$
					extension = DEFAULT_EXT;
				}
				// Create a default file name
				String fileName = DEFAULT_BODY + fileCounter++ + extension;
				elements.add(new ByteArrayLocator(StreamTools.toByteArray(bodyPart.getInputStream()),
						fileName));
			}
		}
		return elements;
	}

	/**
	 * Check whether the given content type denotes multipart content.
	 * 
	 * @param contentType
	 * @return
	 */
	public static boolean isMultipart(String contentType) {
		if (contentType == null) {
			return false;
		}
		// The prefix check ignores case, so "Multipart/Mixed; boundary=x" counts as multipart and
		// null does not.
		if (contentType.toLowerCase().startsWith(MULTIPART)) {
			return true;
		}
		return false;
	}

	/**
	 * Parse the multipart structure of a message.
	 * 
	 * @param message
	 * @param contentType
	 * @return
	 * @throws MessagingException
	 */
	public static MimeMultipart parseMultipart(final ILocator message, final String contentType)
			throws MessagingException {
		if (!isMultipart(contentType)) {
			throw new MessagingException("no multipart content: " + contentType); //$NON-NLS-1$
		}
		// The DataSource asks the locator for a new input stream on each call, so the content is
		// read from the locator whenever MimeMultipart needs it.
		return new MimeMultipart(new DataSource() {

			@Override
			public String getContentType() {
				return contentType;
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return message.getInputStream();
			}

			@Override
			public String getName() {
				return message.getLocalName();
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				// No output stream is offered, so this DataSource can only be read.
				return null;
			}

		});
	}
}
