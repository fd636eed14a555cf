package de.obvara.document.model;

import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.locator.ILocator;

/**
 * A document of some {@link IDocumentType}: the resource it comes from and the object that
 * represents its content. Documents count their users: the creator holds the first reference,
 * each further user {@link #acquire()}s one, and every holder releases its reference with
 * {@link #release(Object)} when done.
 */
public interface IDocument extends IReferenceCounter {

	/**
	 * The object that represents the content, as the document type made it (e.g. a packet); may be
	 * null.
	 */
	public Object getImpl();

	/**
	 * The resource the document comes from; may be null.
	 */
	public ILocator getLocator();

	public IDocumentType getType();

}
