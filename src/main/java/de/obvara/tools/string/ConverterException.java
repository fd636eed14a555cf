package de.obvara.tools.string;

/**
 * A text could not be converted by the {@link Converter}.
 */
public class ConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConverterException(String message) {
		super(message);
	}

}
