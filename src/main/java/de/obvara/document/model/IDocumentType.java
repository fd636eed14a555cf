package de.obvara.document.model;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A kind of documents: it recognizes its resources and creates its documents. Document types are
 * found by id (see {@link de.obvara.document.common.DocumentTools}); the types registered as beans
 * are the ones tried for a resource of unknown type.
 */
public interface IDocumentType {

	/**
	 * @return <code>true</code> if <code>locator</code> is a resource of this type.
	 */
	public boolean accepts(ILocator locator);

	/**
	 * Create a document on <code>locator</code>. Its content is <code>impl</code> if given, else it
	 * is read from <code>locator</code>. The caller holds the first reference of the new document.
	 * 
	 * @throws IOException
	 *             if the content can't be read
	 */
	public IDocument createDocument(ILocator locator, Object impl, IArgs args) throws IOException;

	/**
	 * The id of this type; the viewer factories for its documents are registered under it as
	 * role.
	 */
	public String getId();

}
