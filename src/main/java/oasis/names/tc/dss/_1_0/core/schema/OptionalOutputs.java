package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The OptionalOutputs of a response: the ResponseID of the asynchronous processing profile that a
 * pending response gives for polling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "responseID" })
public class OptionalOutputs {

	@XmlElement(name = "ResponseID", namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0")
	protected String responseID;

	public String getResponseID() {
		return responseID;
	}

	public void setResponseID(String value) {
		this.responseID = value;
	}

}
