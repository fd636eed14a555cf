/*
 * Binds the Result of a response to three JAXB elements in the order ResultMajor, ResultMinor,
 * ResultMessage. Only ResultMajor is marked required. The minor URI and the message can be absent
 * from the XML, so their getters may return null after unmarshalling, and a null field is left out
 * when marshalling.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The Result of a response: the major and minor result URIs and a message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "resultMajor", "resultMinor", "resultMessage" })
public class Result {

	@XmlElement(name = "ResultMajor", required = true)
	protected String resultMajor;

	@XmlElement(name = "ResultMinor")
	protected String resultMinor;

	@XmlElement(name = "ResultMessage")
	protected String resultMessage;

	public String getResultMajor() {
		return resultMajor;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public String getResultMinor() {
		return resultMinor;
	}

	public void setResultMajor(String value) {
		this.resultMajor = value;
	}

	public void setResultMessage(String value) {
		this.resultMessage = value;
	}

	public void setResultMinor(String value) {
		this.resultMinor = value;
	}

}
