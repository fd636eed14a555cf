/*
 * Holds one validation finding with its severity and text, timestamped when constructed. The
 * createError factories fix the severity at SEVERITY_ERROR, and isError, isWarning and isInfo
 * split the severity range at the two constants, so every value matches exactly one of them.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.IMessage;

import java.util.Date;

/**
 * A validation message made now.
 */
public class ValidationMessage implements IValidationMessage {

	public static final int SEVERITY_ERROR = 30;

	public static final int SEVERITY_WARNING = 20;

	public static IValidationMessage createError(IMessage message) {
		return new ValidationMessage(SEVERITY_ERROR, message.getString());
	}

	public static IValidationMessage createError(String message) {
		return new ValidationMessage(SEVERITY_ERROR, message);
	}

	private final int severity;

	private final String text;

	private final Date timestamp = new Date();

	public ValidationMessage(int severity, String text) {
		super();
		this.severity = severity;
		this.text = text;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public Date getTimestamp() {
		// Returns a copy, so a caller cannot change the stored time through the returned Date.
		return new Date(timestamp.getTime());
	}

	@Override
	public boolean isError() {
		return severity >= SEVERITY_ERROR;
	}

	@Override
	public boolean isInfo() {
		return severity < SEVERITY_WARNING;
	}

	@Override
	public boolean isWarning() {
		// Example: severity 25 is a warning, 30 an error, and 19 or any negative value an info.
		return severity >= SEVERITY_WARNING && severity < SEVERITY_ERROR;
	}

}
