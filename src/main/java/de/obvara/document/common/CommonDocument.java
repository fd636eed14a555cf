package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * Base of documents: type, locator, content and the reference count. A new document has one
 * reference (its creator's); {@link #basicDispose()} runs when the last one is released.
 */
public class CommonDocument implements IDocument {

	private final IDocumentType type;

	private final ILocator locator;

	private final Object impl;

	private int referenceCount = 1;

	public CommonDocument(IDocumentType type, ILocator locator, Object impl) {
		super();
		this.type = type;
		this.locator = locator;
		this.impl = impl;
	}

	@Override
	public synchronized Object acquire() {
		referenceCount++;
		return null;
	}

	/**
	 * Free what the document holds; called once, when the last reference is released.
	 */
	protected void basicDispose() {
	}

	@Override
	public Object getImpl() {
		return impl;
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	@Override
	public IDocumentType getType() {
		return type;
	}

	@Override
	public void release(Object object) {
		synchronized (this) {
			if (referenceCount == 0) {
				return;
			}
			referenceCount--;
			if (referenceCount > 0) {
				return;
			}
		}
		basicDispose();
	}

	@Override
	public String toString() {
		return "document " + (locator == null ? impl : locator.getFullName()); //$NON-NLS-1$
	}

}
