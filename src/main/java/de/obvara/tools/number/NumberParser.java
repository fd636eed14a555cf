package de.obvara.tools.number;

import java.io.IOException;

/**
 * Reads a {@link NumberWrapper} from its text form: a single number such as
 * "80", or an interval of integers such as "8080-8090".
 */
public class NumberParser {

	/**
	 * The numbers defined by <code>text</code>; a single number may also be a
	 * decimal such as "1.5". <code>null</code> for <code>null</code> or blank
	 * text.
	 * 
	 * @throws IOException
	 *             for text of another syntax
	 */
	public static NumberWrapper parse(String text) throws IOException {
		return parse(text, false);
	}

	/**
	 * The numbers defined by <code>text</code>, integers only.
	 * <code>null</code> for <code>null</code> or blank text.
	 * 
	 * @throws IOException
	 *             for text of another syntax
	 */
	public static NumberWrapper parseInteger(String text) throws IOException {
		return parse(text, true);
	}

	private static NumberWrapper parse(String text, boolean integerOnly) throws IOException {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String value = text.trim();
		try {
			// a '-' at the start is a sign, not the interval separator
			int pos = value.indexOf('-', 1);
			// nor is a '-' directly after a decimal exponent marker
			if (pos > 0 && Character.toLowerCase(value.charAt(pos - 1)) == 'e') {
				pos = -1;
			}
			if (pos > 0) {
				NumberInterval interval = new NumberInterval();
				interval.setFrom(Integer.parseInt(value.substring(0, pos).trim()));
				interval.setTo(Integer.parseInt(value.substring(pos + 1).trim()));
				return interval;
			}
			if (integerOnly) {
				return new NumberInstance(Integer.valueOf(value));
			}
			try {
				return new NumberInstance(Integer.valueOf(value));
			} catch (NumberFormatException e) {
				return new NumberInstance(Double.valueOf(value));
			}
		} catch (NumberFormatException e) {
			throw new IOException("invalid number definition '" + text + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
