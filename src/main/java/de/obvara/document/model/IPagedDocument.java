package de.obvara.document.model;

/**
 * A document made of pages.
 */
public interface IPagedDocument extends IDocument {

	public int getPageCount();

}
