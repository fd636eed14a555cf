package de.obvara.tools.json;

/**
 * Helpers for JSON text.
 */
public class Json {

	/**
	 * @return true if <code>text</code> looks like a JSON object or array: apart from leading and
	 *         trailing whitespace it starts with '{' and ends with '}', or starts with '[' and
	 *         ends with ']'.
	 */
	public static boolean isJson(String text) {
		if (text == null) {
			return false;
		}
		String value = text.strip();
		return (value.startsWith("{") && value.endsWith("}")) //$NON-NLS-1$ //$NON-NLS-2$
				|| (value.startsWith("[") && value.endsWith("]")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
