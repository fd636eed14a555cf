package de.obvara.tools.string;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Converts text to typed values.
 */
public class Converter {

	/**
	 * Parse <code>text</code> as a list of "key=value" entries, separated by
	 * ';' or line breaks. Keys and values are trimmed, empty entries are
	 * skipped. A dotted key such as "a.b=c" creates nested args.
	 * 
	 * @throws ConverterException
	 *             when an entry has no '=' or an empty key
	 */
	public static IArgs asArgs(String text) throws ConverterException {
		IArgs args = Args.create();
		if (text == null) {
			return args;
		}
		for (String entry : text.split("[;\\r\\n]")) { //$NON-NLS-1$
			if (StringTools.isEmpty(entry)) {
				continue;
			}
			int pos = entry.indexOf('=');
			if (pos < 0) {
				throw new ConverterException("'=' expected in '" + entry.trim() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String key = entry.substring(0, pos).trim();
			if (key.isEmpty()) {
				throw new ConverterException("key expected in '" + entry.trim() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ArgTools.putPath(args, key, entry.substring(pos + 1).trim());
		}
		return args;
	}

	/**
	 * Parse <code>text</code> as a boolean: "true", "yes", "on" or "1" give
	 * <code>true</code>; "false", "no", "off", "0" and empty text give
	 * <code>false</code> (case is ignored).
	 * 
	 * @throws ConverterException
	 *             for any other text
	 */
	public static boolean asBoolean(String text) throws ConverterException {
		if (StringTools.isEmpty(text)) {
			return false;
		}
		String value = text.trim().toLowerCase();
		switch (value) {
		case "true": //$NON-NLS-1$
		case "yes": //$NON-NLS-1$
		case "on": //$NON-NLS-1$
		case "1": //$NON-NLS-1$
			return true;
		case "false": //$NON-NLS-1$
		case "no": //$NON-NLS-1$
		case "off": //$NON-NLS-1$
		case "0": //$NON-NLS-1$
			return false;
		default:
			throw new ConverterException("'" + text + "' is not a boolean"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Parse <code>text</code> as a decimal integer, <code>defaultValue</code>
	 * when it is empty or not a number.
	 */
	public static int asInteger(String text, int defaultValue) {
		if (StringTools.isEmpty(text)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
