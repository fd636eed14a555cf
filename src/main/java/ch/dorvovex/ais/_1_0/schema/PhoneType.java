/*
 * JAXB reads and writes the three fields directly through field access, so the setters fill what
 * is marshalled, and the elements MSISDN, Message and Language come out in that order.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Step-up by phone: the number asked to confirm, and the message shown in its language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PhoneType", propOrder = { "msisdn", "message", "language" })
public class PhoneType {

	@XmlElement(name = "MSISDN", required = true)
	protected String msisdn;

	@XmlElement(name = "Message", required = true)
	protected String message;

	@XmlElement(name = "Language", required = true)
	protected String language;

	// The only getter: message and language can be set but not read back here.
	public String getMSISDN() {
		return msisdn;
	}

	public void setLanguage(String value) {
		this.language = value;
	}

	public void setMessage(String value) {
		this.message = value;
	}

	public void setMSISDN(String value) {
		this.msisdn = value;
	}

}
