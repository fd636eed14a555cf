package de.obvara.tools.converter;

/**
 * A value could not be converted.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}

}
