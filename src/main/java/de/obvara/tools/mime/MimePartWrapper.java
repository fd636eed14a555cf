/*
 * Wraps jakarta.mail parts in a tree with parent links. Each constructor adds the new wrapper to
 * its parent's child list, so a tree is built top down by constructing children with their parent.
 * A wrapper counts as multipart only when it holds a MimeMultipart. detach removes a child from
 * that multipart and from the wrapper list, keeping both in step. getFileName tries three header
 * sources in turn, and getLocator lazily creates one locator per wrapper.
 */
package de.obvara.tools.mime;

import de.obvara.tools.locator.ILocator;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;

import java.util.ArrayList;
import java.util.List;

public class MimePartWrapper {

	/**
	 * This is null for leaf parts. Its presence alone decides isMultipart and whether detaching a
	 * child has any effect.
	 */
	private final MimeMultipart multipart;

	final private MimePartWrapper parent;

	final private MimePart mimePart;

	final private List<MimePartWrapper> children = new ArrayList<MimePartWrapper>();

	private ILocator locator;

	/**
	 * Wrap a non multipart part; registers itself with the parent, if any.
	 */
	public MimePartWrapper(MimePartWrapper parent, MimePart part) {
		this.parent = parent;
		if (parent != null) {
			// Children keep their construction order in the parent's list, and listing and name
			// lookup follow that order.
			parent.addChild(this);
		}
		this.mimePart = part;
		this.multipart = null;
	}

	public MimePartWrapper(MimePartWrapper parent, MimePart part, MimeMultipart multipart) {
		this.parent = parent;
		if (parent != null) {
			parent.addChild(this);
		}
		this.mimePart = part;
		this.multipart = multipart;
	}

	protected void addChild(MimePartWrapper child) {
		children.add(child);
	}

	public void detach() throws MessagingException {
		if (getParent() == null) {
			// A root wrapper has no parent to remove it from, so detaching it fails.
			throw new MessagingException("not a multipart part");
		}
		getParent().detach(this);
	}

	protected void detach(MimePartWrapper child) throws MessagingException {
		if (getMultipart() == null) {
			// If the parent holds no multipart, the call returns quietly and the child stays in
			// the list.
			return;
		}
		// The cast requires the child's part to be a MimeBodyPart. The MIME structure is changed
		// first, so if removal throws, the wrapper list is left unchanged.
		getMultipart().removeBodyPart((MimeBodyPart) child.getMimePart());
		removeChild(child);
	}

	public List<MimePartWrapper> getChildren() {
		// This returns the internal list itself, so changes made by callers alter the tree.
		return children;
	}

	public String getContentType() throws MessagingException {
		return MIMETools.getContentType(getMimePart());
	}

	public String getFileName() throws MessagingException {
		// first, try direct MimePart filename access
		String filename = MIMETools.getFileName(getMimePart());
		if (filename == null) {
			// second, try to get the "name" parameter from the
			// content type
			String contentType = getContentType();
			if (contentType != null) {
				// For example, "application/pdf; name=a.pdf" yields "a.pdf".
				filename = new ContentType(contentType).getParameter("name");
			}
			if (filename == null) {
				// last, try to get the "filename" parameter from the
				// content disposition header
				String disposition = getMimePart().getDisposition();
				if (disposition != null) {
					filename = new ContentDisposition(disposition).getParameter("filename");
				}
			}
		}
		if (filename == null) {
			// The method never returns null. A part with no name in any source gets "".
			filename = "";
		}
		return filename;
	}

	public ILocator getLocator() {
		if (locator == null) {
			// Creating the locator once keeps a single locator per part across getParent, getChild
			// and listLocators.
			locator = new MimePartLocator(this);
		}
		return locator;
	}

	/**
	 * @return the mimePart
	 */
	public MimePart getMimePart() {
		return mimePart;
	}

	/**
	 * @return the multipart
	 */
	public MimeMultipart getMultipart() {
		return multipart;
	}

	public MimePartWrapper getParent() {
		return parent;
	}

	public boolean isMultipart() {
		return multipart != null;
	}

	protected void removeChild(MimePartWrapper child) {
		children.remove(child);
	}
}
