package de.obvara.tools.stream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for streams.
 */
public class StreamTools {

	/**
	 * Close <code>stream</code> (a stream, reader or writer), ignoring
	 * <code>null</code> and any {@link IOException} on closing.
	 */
	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing more can be done here
		}
	}

	/**
	 * Copy all bytes from <code>in</code> to <code>out</code>. The streams are
	 * closed afterwards (also when copying fails) as requested by
	 * <code>closeIn</code> and <code>closeOut</code>.
	 */
	public static void copyStream(InputStream in, boolean closeIn, OutputStream out, boolean closeOut)
			throws IOException {
		try {
			in.transferTo(out);
			out.flush();
		} finally {
			if (closeIn) {
				close(in);
			}
			if (closeOut) {
				close(out);
			}
		}
	}

	/**
	 * All bytes of <code>in</code>; the stream is closed afterwards.
	 */
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, true, out, false);
		return out.toByteArray();
	}

}
