package de.obvara.tools.dom;

import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An {@link IElement} on a DOM {@link Element}. Changes go to the DOM element.
 * <p>
 * Element names are local names where the DOM knows them (namespace aware parsing), else the
 * node names. If a namespace is given, child elements are looked up in and created in that
 * namespace; else lookups ignore namespaces and new elements have none.
 */
public class ElementElementAdapter implements IElement {

	private static String getName(Node node) {
		String name = node.getLocalName();
		return name == null ? node.getNodeName() : name;
	}

	private Element element;

	private final String namespaceURI;

	public ElementElementAdapter(Element element) {
		this(element, null);
	}

	/**
	 * @param namespaceURI
	 *            the namespace of the child elements or null
	 */
	public ElementElementAdapter(Element element, String namespaceURI) {
		super();
		this.element = element;
		this.namespaceURI = namespaceURI;
	}

	@Override
	public String attributeValue(String name, String defaultValue) {
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
	}

	@Override
	public IElement element(String name) {
		Iterator<IElement> elements = elementIterator(name);
		return elements.hasNext() ? elements.next() : null;
	}

	@Override
	public Iterator<IElement> elementIterator() {
		return elementIterator(null);
	}

	@Override
	public Iterator<IElement> elementIterator(String name) {
		List<IElement> result = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || isNamed(child, name))) {
				result.add(new ElementElementAdapter((Element) child, namespaceURI));
			}
		}
		return result.iterator();
	}

	@Override
	public String elementText(String name) {
		IElement child = element(name);
		return child == null ? null : ((ElementElementAdapter) child).element.getTextContent();
	}

	/**
	 * The DOM element.
	 */
	public Element getElement() {
		return element;
	}

	@Override
	public String getName() {
		return getName(element);
	}

	private boolean isNamed(Node node, String name) {
		if (namespaceURI != null && !namespaceURI.equals(node.getNamespaceURI())) {
			return false;
		}
		return name.equals(getName(node));
	}

	@Override
	public IElement newElement(String name) {
		Element child = namespaceURI == null ? element.getOwnerDocument().createElement(name)
				: element.getOwnerDocument().createElementNS(namespaceURI, name);
		element.appendChild(child);
		return new ElementElementAdapter(child, namespaceURI);
	}

	@Override
	public void setAttributeValue(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	@Override
	public void setName(String name) {
		element = (Element) element.getOwnerDocument().renameNode(element, element.getNamespaceURI(), name);
	}

	@Override
	public String toString() {
		return "<" + element.getNodeName() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
