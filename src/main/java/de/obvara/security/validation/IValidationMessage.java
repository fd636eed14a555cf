package de.obvara.security.validation;

import java.util.Date;

/**
 * A finding of a validation with its severity: below 20 an info, 20 to 29 a warning, 30 and more
 * an error.
 */
public interface IValidationMessage {

	public int getSeverity();

	public String getText();

	/**
	 * When the finding was made.
	 */
	public Date getTimestamp();

	public boolean isError();

	public boolean isInfo();

	public boolean isWarning();

}
