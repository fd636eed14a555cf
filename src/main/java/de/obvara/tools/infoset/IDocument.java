package de.obvara.tools.infoset;

/**
 * An XML document.
 */
public interface IDocument {

	public IElement getRootElement();

}
