package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A locator on bytes in memory. It exists while it holds data; writing through
 * {@link #getOutputStream()} sets the data when the stream is closed.
 */
public class ByteArrayLocator implements ILocator {

	private byte[] data;

	private final String baseName;

	private final String extension;

	/**
	 * @param data
	 *            the content or null
	 * @param typedName
	 *            the name with its extension, e.g. "record.ers"
	 */
	public ByteArrayLocator(byte[] data, String typedName) {
		this(data, baseName(typedName), extension(typedName));
	}

	/**
	 * @param data
	 *            the content or null
	 * @param baseName
	 *            the name without extension, e.g. "record"
	 * @param extension
	 *            the extension without dot, e.g. "ers"; null or empty for none
	 */
	public ByteArrayLocator(byte[] data, String baseName, String extension) {
		super();
		this.data = data;
		this.baseName = baseName == null ? "" : baseName; //$NON-NLS-1$
		this.extension = extension == null ? "" : extension; //$NON-NLS-1$
	}

	private static String baseName(String typedName) {
		int pos = typedName == null ? -1 : typedName.lastIndexOf('.');
		return pos > 0 ? typedName.substring(0, pos) : typedName;
	}

	private static String extension(String typedName) {
		int pos = typedName == null ? -1 : typedName.lastIndexOf('.');
		return pos > 0 ? typedName.substring(pos + 1) : null;
	}

	@Override
	public void delete() {
		data = null;
	}

	@Override
	public boolean exists() {
		return data != null;
	}

	@Override
	public ILocator getChild(String name) {
		return null;
	}

	@Override
	public String getFullName() {
		return getTypedName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		byte[] bytes = data;
		if (bytes == null) {
			throw new FileNotFoundException(getFullName());
		}
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public long getLength() throws IOException {
		byte[] bytes = data;
		if (bytes == null) {
			throw new FileNotFoundException(getFullName());
		}
		return bytes.length;
	}

	@Override
	public String getLocalName() {
		return getTypedName();
	}

	@Override
	public String getName() {
		return baseName;
	}

	@Override
	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				data = toByteArray();
			}
		};
	}

	@Override
	public ILocator getParent() {
		return null;
	}

	@Override
	public String getTypedName() {
		return extension.isEmpty() ? baseName : baseName + "." + extension; //$NON-NLS-1$
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) {
		return new ILocator[0];
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
