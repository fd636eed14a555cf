/*
 * Presents a MIME part tree as a locator tree, where a multipart part acts as a directory and its
 * child parts are entries addressed by file name. For a leaf, createLocator reads the part's whole
 * content stream into memory and wraps it in a ByteArrayLocator named after the part. Parent and
 * child locators are fetched through MimePartWrapper.getLocator, which caches one locator per
 * wrapper, so navigation returns the same instances each time.
 */
package de.obvara.tools.mime;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.locator.MutableDelegatingLocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.mail.MessagingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MimePartLocator extends MutableDelegatingLocator {

	private final MimePartWrapper mimePartWrapper;

	public MimePartLocator(MimePartWrapper mimePartWrapper) {
		super(null);
		this.mimePartWrapper = mimePartWrapper;
	}

	protected ILocator createLocator() throws IOException {
		try {
			// The full content is buffered in memory. The name comes from the wrapper's
			// getFileName, which yields an empty string rather than null for unnamed parts.
			return new ByteArrayLocator(StreamTools.toByteArray(getMimePartWrapper().getMimePart().getInputStream()),
					FileTools.getBaseName(getMimePartWrapper().getFileName()), FileTools.getExtension(getMimePartWrapper().getFileName()));
		} catch (MessagingException e) {
			// Mail errors are rethrown as IOException, so callers of the locator API see only that
			// exception type.
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void delete() throws IOException {
		super.delete();
	}

	@Override
	public boolean exists() {
		// A locator is only built for an already wrapped part, so it always reports that it
		// exists.
		return true;
	}

	public ILocator getChild(String path) {
		if (isMultipart()) {
			final List<MimePartWrapper> children = getMimePartWrapper().getChildren();
			for (MimePartWrapper child : children) {
				try {
					// The first child whose name matches exactly wins. An unnamed child has the
					// name "", so an empty path finds the first unnamed child.
					if (path.equals(child.getFileName())) {
						return child.getLocator();
					}
				} catch (MessagingException e) {
					// One unreadable child name ends the whole lookup with null, whereas
					// listLocators only skips that child.
					return null;
				}
			}
		}
		return null;
	}

	public MimePartWrapper getMimePartWrapper() {
		return mimePartWrapper;
	}

	public ILocator getParent() {
		if (getMimePartWrapper().getParent() != null) {
			return getMimePartWrapper().getParent().getLocator();
		}
		return null;
	}

	public boolean isDirectory() {
		return isMultipart();
	}

	protected boolean isMultipart() {
		return getMimePartWrapper().isMultipart();
	}

	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		if (isMultipart()) {
			final List<ILocator> children = new ArrayList<ILocator>();
			final List<MimePartWrapper> parts = getMimePartWrapper().getChildren();
			for (MimePartWrapper part : parts) {
				try {
					// The filter receives this locator as the parent together with the child's
					// name.
					if (filter.accept(this, part.getFileName())) {
						children.add(part.getLocator());
					}
				} catch (MessagingException e) {
					// skip parts whose file name can not be read
				}
			}
			return children.toArray(new ILocator[children.size()]);
		}
		// A leaf part yields an empty array, never null.
		return new ILocator[] {};
	}

}
