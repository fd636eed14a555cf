package de.obvara.tools.string;

/**
 * Helper for character operations.
 */
public class CharacterTools {

	/**
	 * Each byte taken as one (ISO-8859-1) character, for example the ASCII
	 * digits of a PIN.
	 */
	public static char[] toCharArray(byte[] bytes) {
		char[] result = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			result[i] = (char) (bytes[i] & 0xFF);
		}
		return result;
	}

}
