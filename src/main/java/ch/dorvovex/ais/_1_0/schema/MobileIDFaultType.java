package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.namespace.QName;

/**
 * <p>Java class for MobileIDFaultType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MobileIDFaultType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Subcode" type="{http://ais.dorvovex.ch/1.0/schema}MobileIDSubcodeType"/&gt;
 *         &lt;element name="Reason" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Detail" type="{http://ais.dorvovex.ch/1.0/schema}detail" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MobileIDFaultType", propOrder = {"subcode", "reason",
		"detail"})
public class MobileIDFaultType {

	// A QName value is written as prefix:local, so its namespace must be declared in scope; when
	// reading, the prefix is resolved against the element's namespace declarations.
	@XmlElement(name = "Subcode", required = true)
	protected QName subcode;
	// Required in the schema, but nothing here rejects null.
	@XmlElement(name = "Reason", required = true)
	protected String reason;
	// Optional: null omits the Detail element.
	@XmlElement(name = "Detail")
	protected Detail detail;

	/**
	 * Gets the value of the subcode property.
	 *
	 * @return possible object is {@link QName }
	 *
	 */
	public QName getSubcode() {
		return subcode;
	}

	/**
	 * Sets the value of the subcode property.
	 *
	 * @param value
	 *            allowed object is {@link QName }
	 *
	 */
	public void setSubcode(QName value) {
		this.subcode = value;
	}

	/**
	 * Gets the value of the reason property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Sets the value of the reason property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setReason(String value) {
		this.reason = value;
	}

	/**
	 * Gets the value of the detail property.
	 *
	 * @return possible object is {@link Detail }
	 *
	 */
	public Detail getDetail() {
		return detail;
	}

	// Stores the given object itself rather than a copy, so later changes to it show through this
	// fault.
	public void setDetail(Detail detail) {
		this.detail = detail;
	}

}
