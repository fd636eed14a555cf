package de.obvara.tools.locator;

import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for {@link ILocator}.
 */
public class LocatorTools {

	/**
	 * Copy the content of <code>from</code> to <code>to</code>, replacing its content.
	 */
	public static void copy(ILocator from, ILocator to) throws IOException {
		try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
			in.transferTo(out);
		}
	}

	/**
	 * @return The whole content of <code>locator</code>.
	 */
	public static byte[] getBytes(ILocator locator) throws IOException {
		return StreamTools.toByteArray(locator.getInputStream());
	}

}
