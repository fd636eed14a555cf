package de.obvara.tools.notice;

/**
 * A message with a severity, e.g. a finding of a validation.
 */
public interface INotice {

	/**
	 * The severity; 20 and 30 are warnings.
	 */
	public int getSeverity();

	/**
	 * The message text.
	 */
	public String getString();

}
