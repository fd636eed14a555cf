package de.obvara.tools.infoset;

/**
 * How an {@link XMLWriter} writes. The default keeps the text as it is.
 */
public class OutputFormat {

	/**
	 * A format that drops whitespace-only text and trims other text, so the output does not
	 * depend on the indentation of the source.
	 */
	public static OutputFormat createCompactFormat() {
		OutputFormat format = new OutputFormat();
		format.trimText = true;
		return format;
	}

	private boolean trimText;

	boolean isTrimText() {
		return trimText;
	}

}
