/*
 * Wraps a parsed archive validation data element and extracts the text of each evidence record
 * nested under EvidenceRecords/DocGroupERS. The resulting list is cached on first request.
 */
package de.obvara.security.method.tasp;

import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.dom.NamespaceMapContext;
import de.obvara.tools.exception.ExceptionTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Class for the accessing an XML document containing an ArchiveValidationData element (AVD)
 */
public class ArchiveValidationData {

	private Element element;

	/**
	 * Null until getEvidenceRecords first runs, then reused, so later changes to the element are
	 * not reflected.
	 */
	private List<String> evidenceRecords;

	/**
	 * Create an ArchiveValidationData wrapper for the given element.
	 * 
	 * @param element An ArchiveValidationData element
	 */
	public ArchiveValidationData(Element element) {
		super();
		this.element = element;
	}

	/**
	 * Resolves the path relative to the wrapped element, with the avd prefix bound to the archive
	 * validation data namespace; an XPath failure is rethrown unchecked.
	 */
	protected List<String> collectEvidenceRecords() {
		List<String> evidenceRecords = new ArrayList<String>();
		Map<String, String> namespaces = new HashMap<String, String>();
		namespaces.put("avd", "http://www.sit.fraunhofer.de/archiveValidationData/v1");
		List<?> nodes;
		try {
			nodes = DOMTools.selectNodes("avd:EvidenceRecords/avd:DocGroupERS/avd:EvidenceRecord",
					new NamespaceMapContext(namespaces), getElement());
		} catch (XPathExpressionException e) {
			throw ExceptionTools.asRuntime(e);
		}
		// Non-element nodes are dropped, and each kept element contributes its full text content.
		List<Element> elements = nodes.stream().filter(Element.class::isInstance).map(Element.class::cast).toList();
		for (Element element : elements) {
			evidenceRecords.add(element.getTextContent());
		}
		return evidenceRecords;
	}

	public Element getElement() {
		return element;
	}

	public List<String> getEvidenceRecords() {
		if (evidenceRecords == null) {
			evidenceRecords = collectEvidenceRecords();
		}
		return this.evidenceRecords;
	}
}
