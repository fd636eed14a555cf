package de.obvara.processor.document.model;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;

/**
 * A processor that works on a document.
 */
public interface IDocumentProcessor extends IProcessor<Object> {

	/**
	 * The name of the argument that hands the document to the factory of a document processor.
	 */
	public static final String ARG_DOCUMENT = "document";

	public IDocument getDocument();

}
