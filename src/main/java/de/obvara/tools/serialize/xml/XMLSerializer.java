package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.SerializationContext;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of serializers that write an object graph as SAX events. Elements and attributes are
 * written without namespace.
 */
public abstract class XMLSerializer {

	/**
	 * No attributes.
	 */
	protected static final Attributes ATTRS_EMPTY = new AttributesImpl();

	private final SerializationContext context;

	private final boolean includeContextIndices;

	protected XMLSerializer(SerializationContext context) {
		this(context, false);
	}

	/**
	 * @param includeContextIndices
	 *            whether subclasses write the context indices of objects (see
	 *            {@link SerializationContext#getIndex(Object)})
	 */
	protected XMLSerializer(SerializationContext context, boolean includeContextIndices) {
		super();
		this.context = context;
		this.includeContextIndices = includeContextIndices;
	}

	/**
	 * Add the attribute <code>name</code>; a null value adds nothing.
	 */
	protected void addAttribute(AttributesImpl attrs, String name, String value) {
		if (value != null) {
			attrs.addAttribute("", name, name, "CDATA", value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Write <code>text</code>; null writes nothing.
	 */
	protected void doCharacters(ContentHandler handler, String text) throws SAXException {
		if (text != null) {
			handler.characters(text.toCharArray(), 0, text.length());
		}
	}

	protected void doEndElement(ContentHandler handler, String name) throws SAXException {
		handler.endElement("", name, name); //$NON-NLS-1$
	}

	protected void doStartElement(ContentHandler handler, String name, Attributes attrs)
			throws SAXException {
		handler.startElement("", name, name, attrs); //$NON-NLS-1$
	}

	public SerializationContext getContext() {
		return context;
	}

	public boolean isIncludeContextIndices() {
		return includeContextIndices;
	}

	/**
	 * Write <code>graph</code> as elements to <code>handler</code>; the document start and end
	 * are written by the caller.
	 */
	public abstract void serialize(Object graph, ContentHandler handler)
			throws SAXException, IOException;

}
