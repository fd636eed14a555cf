/*
 * Decides whether a MIME part is accepted by checking its disposition, then its content type, then
 * its file name against optional regular expressions. By default attachments pass, inline parts
 * are rejected, and no type or name restriction applies. Parts with any other disposition, or
 * none, skip the disposition check. Each pattern is compiled on demand from its expression with
 * case-insensitive Unicode matching, and the matching setter discards the compiled pattern so that
 * the new expression takes effect.
 */
package de.obvara.tools.mime;

import de.obvara.tools.string.StringTools;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimePart;

import java.util.regex.Pattern;

public class SimpleMimePartFilter implements IMimePartFilter {

	private boolean acceptDispositionAttachment = true;

	private boolean acceptDispositionInline = false;

	private String acceptFilenameExpression = null;

	private String acceptContentTypeExpression = null;

	private Pattern acceptFilenamePattern = null;

	private Pattern acceptContentTypePattern = null;

	@Override
	public boolean accept(MimePart mimePart) throws MessagingException {
		String disposition = MIMETools.getDisposition(mimePart);
		// A disposition other than attachment or inline, including none, passes this stage.
		if ("attachment".equalsIgnoreCase(disposition)) {
			if (!isAcceptDispositionAttachment()) {
				return false;
			}
		}
		if ("inline".equalsIgnoreCase(disposition)) {
			if (!isAcceptDispositionInline()) {
				return false;
			}
		}
		// The whole value must match. With "text/.*" the value "TEXT/PLAIN" passes, but the
		// expression "text" alone rejects "text/plain".
		if (!match(MIMETools.getContentType(mimePart), getAcceptContentTypePattern())) {
			return false;
		}
		// The name comes only from MIMETools, without the content-type and disposition fallbacks
		// of MimePartWrapper.getFileName.
		if (!match(MIMETools.getFileName(mimePart), getAcceptFilenamePattern())) {
			return false;
		}
		return true;
	}

	/**
	 * @return the acceptContentTypeExpression
	 */
	public String getAcceptContentTypeExpression() {
		return acceptContentTypeExpression;
	}

	public Pattern getAcceptContentTypePattern() {
		// Compiled on first use and kept until a new expression is set.
		if (acceptContentTypePattern == null) {
			// A null or empty expression leaves the pattern null, which match treats as no
			// restriction.
			if (!StringTools.isEmpty(getAcceptContentTypeExpression())) {
				acceptContentTypePattern = Pattern.compile(getAcceptContentTypeExpression(), Pattern.CASE_INSENSITIVE
						| Pattern.UNICODE_CASE);
			}
		}
		return acceptContentTypePattern;
	}

	/**
	 * @return the acceptFilenameExpression
	 */
	public String getAcceptFilenameExpression() {
		return acceptFilenameExpression;
	}

	public Pattern getAcceptFilenamePattern() {
		if (acceptFilenamePattern == null) {
			// As with the content type, an empty expression means any file name is accepted.
			if (!StringTools.isEmpty(getAcceptFilenameExpression())) {
				acceptFilenamePattern = Pattern.compile(getAcceptFilenameExpression(), Pattern.CASE_INSENSITIVE
						| Pattern.UNICODE_CASE);
			}
		}
		return acceptFilenamePattern;
	}

	/**
	 * @return the acceptDispositionAttachment
	 */
	public boolean isAcceptDispositionAttachment() {
		return acceptDispositionAttachment;
	}

	/**
	 * @return the acceptDispositionInline
	 */
	public boolean isAcceptDispositionInline() {
		return acceptDispositionInline;
	}

	protected boolean match(String value, Pattern pattern) {
		if (pattern == null) {
			// Without a pattern every value passes, even null.
			return true;
		}
		if (value == null) {
			// A missing value is matched as "", so ".*" still accepts it while "x.*" rejects it.
			value = "";
		}
		return pattern.matcher(value).matches();
	}

	/**
	 * @param acceptContentTypeExpression
	 *            the acceptContentTypeExpression to set
	 */
	public void setAcceptContentTypeExpression(String acceptContentTypeExpression) {
		this.acceptContentTypeExpression = acceptContentTypeExpression;
		// Clearing the cached pattern forces a recompile, because otherwise the getter would keep
		// returning the pattern built from the old expression.
		this.acceptContentTypePattern = null;
	}

	/**
	 * @param acceptDispositionAttachment
	 *            the acceptDispositionAttachment to set
	 */
	public void setAcceptDispositionAttachment(boolean acceptDispositionAttachment) {
		this.acceptDispositionAttachment = acceptDispositionAttachment;
	}

	/**
	 * @param acceptDispositionInline
	 *            the acceptDispositionInline to set
	 */
	public void setAcceptDispositionInline(boolean acceptDispositionInline) {
		this.acceptDispositionInline = acceptDispositionInline;
	}

	/**
	 * @param acceptFilenameExpression
	 *            the acceptFilenameExpression to set
	 */
	public void setAcceptFilenameExpression(String acceptFilenameExpression) {
		this.acceptFilenameExpression = acceptFilenameExpression;
		// The same reset applies to the file name pattern so that the new expression is used on
		// the next accept.
		this.acceptFilenamePattern = null;
	}
}
