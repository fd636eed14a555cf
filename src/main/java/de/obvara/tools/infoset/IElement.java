package de.obvara.tools.infoset;

import java.util.Iterator;

/**
 * An element of an XML tree: a name, attributes, child elements and text.
 */
public interface IElement {

	/**
	 * @return The value of the attribute <code>name</code> or <code>defaultValue</code> (the very
	 *         same object) if there is no such attribute.
	 */
	public String attributeValue(String name, String defaultValue);

	/**
	 * @return The first child element named <code>name</code> or null.
	 */
	public IElement element(String name);

	/**
	 * An iterator over all child elements.
	 */
	public Iterator<IElement> elementIterator();

	/**
	 * An iterator over the child elements named <code>name</code>.
	 */
	public Iterator<IElement> elementIterator(String name);

	/**
	 * @return The text of the first child element named <code>name</code> or null if there is
	 *         no such element.
	 */
	public String elementText(String name);

	public String getName();

	/**
	 * Create a child element named <code>name</code> and append it to this element.
	 */
	public IElement newElement(String name);

	/**
	 * Set the attribute <code>name</code>; a null value removes it.
	 */
	public void setAttributeValue(String name, String value);

	public void setName(String name);

}
