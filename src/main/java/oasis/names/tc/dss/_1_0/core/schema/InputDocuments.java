package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The InputDocuments of a request, given by their hashes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "documentHash" })
public class InputDocuments {

	@XmlElement(name = "DocumentHash")
	protected List<DocumentHash> documentHash;

	/**
	 * The live list of the document hashes.
	 */
	public List<DocumentHash> getDocumentHash() {
		if (documentHash == null) {
			documentHash = new ArrayList<>();
		}
		return documentHash;
	}

}
