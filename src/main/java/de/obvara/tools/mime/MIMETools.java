package de.obvara.tools.mime;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;

/**
 * Helpers for MIME parts.
 */
public class MIMETools {

	/**
	 * @return The Content-Type header of <code>part</code> or null.
	 */
	public static String getContentType(MimePart part) throws MessagingException {
		return part.getContentType();
	}

	/**
	 * @return The Content-Disposition of <code>part</code> without parameters (e.g. "attachment")
	 *         or null.
	 */
	public static String getDisposition(MimePart part) throws MessagingException {
		return part.getDisposition();
	}

	/**
	 * @return The file name of <code>part</code> (encoded words decoded) or null.
	 */
	public static String getFileName(MimePart part) throws MessagingException {
		String name = part.getFileName();
		if (name == null) {
			return null;
		}
		try {
			return MimeUtility.decodeText(name);
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

}
