package de.obvara.tools.locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A named resource (a file, a piece of memory, a part of a message, ...) that can be read and
 * written through streams and may have a parent and children.
 * <p>
 * Names: the full name identifies the resource (for a file its absolute path), the local name is
 * the last segment of the full name ("doc.pdf"), the name is the local name without its extension
 * ("doc") and the typed name is the name with its extension ("doc.pdf").
 */
public interface ILocator {

	/**
	 * Delete the resource. Deleting a resource that does not exist does nothing.
	 */
	public void delete() throws IOException;

	public boolean exists();

	/**
	 * @return The child named <code>name</code> (which need not exist) or null if this locator can
	 *         have no such child.
	 */
	public ILocator getChild(String name);

	public String getFullName();

	/**
	 * A new stream on the content; the caller closes it.
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * The length of the content in bytes.
	 */
	public long getLength() throws IOException;

	public String getLocalName();

	public String getName();

	/**
	 * A new stream that replaces the content; the caller closes it.
	 */
	public OutputStream getOutputStream() throws IOException;

	/**
	 * @return The parent or null.
	 */
	public ILocator getParent();

	public String getTypedName();

	public boolean isDirectory();

	/**
	 * The children accepted by <code>filter</code> (all children if it is null); an empty array
	 * if this locator is no directory.
	 */
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException;

}
