/*
 * Answers JAXP namespace lookups from the map given at construction, which is kept rather than
 * copied, so later changes to the map show up here. The reserved xml and xmlns prefixes are
 * answered before the map is asked, and getPrefix takes the first match of getPrefixes.
 */
package de.obvara.tools.dom;

import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A {@link NamespaceContext} from a map of prefixes to namespace URIs.
 */
public class NamespaceMapContext implements NamespaceContext {

	private final Map<String, String> namespaces;

	public NamespaceMapContext(Map<String, String> namespaces) {
		super();
		this.namespaces = namespaces;
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix must not be null"); //$NON-NLS-1$
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		String uri = namespaces.get(prefix);
		// An unmapped prefix gives the empty URI, not null, as NamespaceContext requires.
		return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException("namespace URI must not be null"); //$NON-NLS-1$
		}
		// Matches follow the map's iteration order; an unmatched URI gives an empty iterator, so
		// getPrefix returns null.
		return namespaces.entrySet().stream().filter(entry -> namespaceURI.equals(entry.getValue()))
				.map(Map.Entry::getKey).iterator();
	}

}
