package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.MutableDelegatingLocator;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A locator that takes the SHA-256 digest of its delegate's content when it is created. Reading
 * the content to its end fails with an {@link IOException} if the content no longer matches that
 * digest; writing through this locator sets a new digest.
 */
public class TrustedLocator extends MutableDelegatingLocator implements ITrustedLocator {

	private static final String ALGORITHM = "SHA-256"; //$NON-NLS-1$

	private static MessageDigest createDigest() throws IOException {
		try {
			return MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static byte[] digest(ILocator locator) throws IOException {
		MessageDigest md = createDigest();
		try (InputStream in = new DigestInputStream(locator.getInputStream(), md)) {
			in.transferTo(OutputStream.nullOutputStream());
		}
		return md.digest();
	}

	/**
	 * The trusted digest; null if the content did not exist when this locator was created.
	 */
	private byte[] trustedDigest;

	public TrustedLocator(ILocator delegate) throws IOException {
		super(delegate);
		if (delegate.exists() && !delegate.isDirectory()) {
			trustedDigest = digest(delegate);
		}
	}

	@Override
	public void ensureEqual(ILocator other) throws IOException {
		byte[] digest = trustedDigest;
		if (digest == null) {
			throw new IOException("no trusted content for '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!MessageDigest.isEqual(digest, digest(other))) {
			throw new IOException("content of '" + other.getFullName() //$NON-NLS-1$
					+ "' differs from trusted '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		final byte[] digest = trustedDigest;
		InputStream in = getDelegate().getInputStream();
		if (digest == null) {
			return in;
		}
		final MessageDigest md = createDigest();
		return new FilterInputStream(new DigestInputStream(in, md)) {
			private boolean checked;

			private int check(int result) throws IOException {
				if (result < 0 && !checked) {
					checked = true;
					if (!MessageDigest.isEqual(digest, md.digest())) {
						throw new IOException("content of '" + getFullName() //$NON-NLS-1$
								+ "' changed since it was trusted"); //$NON-NLS-1$
					}
				}
				return result;
			}

			@Override
			public int read() throws IOException {
				return check(super.read());
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return check(super.read(b, off, len));
			}

			@Override
			public boolean markSupported() {
				return false;
			}

			@Override
			public long skip(long n) throws IOException {
				// skipped bytes must still be digested
				int count = read(new byte[(int) Math.max(0, Math.min(n, 8192))]);
				return count < 0 ? 0 : count;
			}
		};
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		final MessageDigest md = createDigest();
		return new FilterOutputStream(new DigestOutputStream(getDelegate().getOutputStream(), md)) {
			private boolean closed;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				if (closed) {
					return;
				}
				closed = true;
				super.close();
				trustedDigest = md.digest();
			}
		};
	}

}
