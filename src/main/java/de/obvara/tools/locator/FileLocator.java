/*
 * Maps each ILocator operation onto java.io.File calls for one absolute path, fixed at
 * construction. Children and the parent are new FileLocators built from that path, so navigation
 * never touches the disk until a method reads, writes or lists. Equality and hash code follow the
 * File, letting locators serve as map keys.
 */
package de.obvara.tools.locator;

import de.obvara.tools.file.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A locator on a file or directory of the file system. The full name is the absolute path.
 */
public class FileLocator implements ILocator {

	private final File file;

	public FileLocator(File file) {
		super();
		// Made absolute so getFullName, equals and hashCode do not depend on the current
		// directory; "a.txt" becomes a path under it.
		this.file = file.getAbsoluteFile();
	}

	public FileLocator(String path) {
		this(new File(path));
	}

	@Override
	public void delete() throws IOException {
		// A missing file is not an error; a failed deletion, for example of a non-empty directory,
		// throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("can't delete '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean equals(Object obj) {
		// File.equals compares path strings, not canonical paths, so "/x/../y" and "/y" are not
		// equal.
		return obj instanceof FileLocator && ((FileLocator) obj).file.equals(file);
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public ILocator getChild(String name) {
		return new FileLocator(new File(file, name));
	}

	@Override
	public String getFullName() {
		return file.getPath();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public long getLength() throws IOException {
		// Directories and missing files throw instead of getting the 0 that File.length would
		// give.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	@Override
	public String getLocalName() {
		return file.getName();
	}

	@Override
	public String getName() {
		return FileTools.getBaseName(file.getName());
	}

	/**
	 * Missing parent directories are created.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		File parent = file.getParentFile();
		// The isDirectory test comes first because mkdirs returns false for a directory that
		// already exists.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("can't create directory '" + parent + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new FileOutputStream(file);
	}

	@Override
	public ILocator getParent() {
		File parent = file.getParentFile();
		return parent == null ? null : new FileLocator(parent);
	}

	@Override
	public String getTypedName() {
		return file.getName();
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		String[] names = file.list();
		// File.list gives null for a non-directory or on an I/O error; both become an empty array.
		if (names == null) {
			return new ILocator[0];
		}
		List<ILocator> result = new ArrayList<>();
		for (String name : names) {
			if (filter == null || filter.accept(this, name)) {
				result.add(getChild(name));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
