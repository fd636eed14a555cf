package de.obvara.document.location;

import de.obvara.processor.document.model.IDocumentProcessor;

/**
 * A place in a document as a processor (e.g. a viewer) sees it: the processor and the page.
 * 
 * @param <E>
 *            The type of the pages
 */
public abstract class Location<E> {

	private final IDocumentProcessor processor;

	private E page;

	protected Location(IDocumentProcessor processor) {
		super();
		this.processor = processor;
	}

	/**
	 * The page, or null for the document as a whole.
	 */
	public E getPage() {
		return page;
	}

	public IDocumentProcessor getProcessor() {
		return processor;
	}

	public void setPage(E page) {
		this.page = page;
	}

}
