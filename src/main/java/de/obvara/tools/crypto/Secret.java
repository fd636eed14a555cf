package de.obvara.tools.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * A secret text (a password or PIN) that is not kept as plain text: its UTF-8 bytes are kept
 * masked with a random mask of the same length. The text is revealed only on request
 * ({@link #getChars()}, {@link #getString()}) and can be cleared.
 * <p>
 * The encoded form ({@link #getEncoded()}, read back by {@link #createFromEncoded(String)}) is
 * the mask and the masked bytes in Base64; it hides the text from a casual look (e.g. in a
 * preferences file) but is no encryption.
 * <p>
 * Two secrets are equal if their texts are.
 */
public class Secret {

	public static final Secret EMPTY = new Secret(new byte[0], new byte[0]);

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Read a secret from its encoded form.
	 * 
	 * @throws IllegalArgumentException
	 *             if <code>encoded</code> is no encoded secret
	 */
	public static Secret createFromEncoded(String encoded) {
		byte[] bytes = Base64.getDecoder().decode(encoded);
		if (bytes.length % 2 != 0) {
			throw new IllegalArgumentException("not an encoded secret"); //$NON-NLS-1$
		}
		int length = bytes.length / 2;
		Secret secret = new Secret(Arrays.copyOfRange(bytes, 0, length),
				Arrays.copyOfRange(bytes, length, bytes.length));
		Arrays.fill(bytes, (byte) 0);
		return secret;
	}

	/**
	 * A secret holding <code>chars</code>. The array is not changed; the caller may clear it.
	 */
	public static Secret hide(char[] chars) {
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		if (buffer.hasArray()) {
			Arrays.fill(buffer.array(), (byte) 0);
		}
		byte[] mask = new byte[bytes.length];
		RANDOM.nextBytes(mask);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= mask[i];
		}
		return new Secret(mask, bytes);
	}

	private final byte[] mask;

	private final byte[] masked;

	private boolean cleared;

	private Secret(byte[] mask, byte[] masked) {
		super();
		this.mask = mask;
		this.masked = masked;
	}

	/**
	 * Overwrite the secret; afterwards it can no longer be revealed. {@link #EMPTY} stays as it is.
	 */
	public synchronized void clear() {
		if (this == EMPTY) {
			return;
		}
		Arrays.fill(mask, (byte) 0);
		Arrays.fill(masked, (byte) 0);
		cleared = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Secret)) {
			return false;
		}
		byte[] a = getBytes();
		byte[] b = ((Secret) obj).getBytes();
		try {
			return a != null && b != null && MessageDigest.isEqual(a, b);
		} finally {
			clear(a);
			clear(b);
		}
	}

	/**
	 * The plain UTF-8 bytes (a new array the caller should clear), or null if cleared.
	 */
	private synchronized byte[] getBytes() {
		if (cleared) {
			return null;
		}
		byte[] bytes = new byte[masked.length];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (masked[i] ^ mask[i]);
		}
		return bytes;
	}

	private static void clear(byte[] bytes) {
		if (bytes != null) {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/**
	 * The text as a new array, which the caller should clear after use.
	 * 
	 * @throws GeneralSecurityException
	 *             if the secret was cleared
	 */
	public char[] getChars() throws GeneralSecurityException {
		byte[] bytes = getBytes();
		if (bytes == null) {
			throw new GeneralSecurityException("secret cleared"); //$NON-NLS-1$
		}
		CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		char[] chars = new char[buffer.remaining()];
		buffer.get(chars);
		clear(bytes);
		if (buffer.hasArray()) {
			Arrays.fill(buffer.array(), '\0');
		}
		return chars;
	}

	/**
	 * The encoded form, see {@link #createFromEncoded(String)}.
	 */
	public synchronized String getEncoded() {
		byte[] bytes = new byte[mask.length + masked.length];
		System.arraycopy(mask, 0, bytes, 0, mask.length);
		System.arraycopy(masked, 0, bytes, mask.length, masked.length);
		String encoded = Base64.getEncoder().encodeToString(bytes);
		clear(bytes);
		return encoded;
	}

	/**
	 * The text.
	 * 
	 * @throws GeneralSecurityException
	 *             if the secret was cleared
	 */
	public String getString() throws GeneralSecurityException {
		char[] chars = getChars();
		String value = new String(chars);
		Arrays.fill(chars, '\0');
		return value;
	}

	@Override
	public int hashCode() {
		// Equal texts may have different masks: the hash depends on the length only.
		return masked.length;
	}

	/**
	 * Does not reveal the text.
	 */
	@Override
	public String toString() {
		return "Secret[" + (cleared ? "cleared" : "hidden") + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
