package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StepUpAuthorisationType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="StepUpAuthorisationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="MobileID" type="{http://ais.dorvovex.ch/1.0/schema}MobileIDType" minOccurs="0"/&gt;
 *         &lt;element name="Phone" type="{http://ais.dorvovex.ch/1.0/schema}PhoneType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationType", propOrder = {"mobileID", "phone"})
public class StepUpAuthorisationType {

	// Both children are optional and independent, so both, either or neither may be set; propOrder
	// always writes MobileID before Phone, and a null field leaves its element out.
	@XmlElement(name = "MobileID")
	protected MobileIDType mobileID;
	@XmlElement(name = "Phone")
	protected PhoneType phone;

	/**
	 * Gets the value of the mobileID property.
	 *
	 * @return possible object is {@link MobileIDType }
	 *
	 */
	public MobileIDType getMobileID() {
		// Returns the stored object, not a copy, so changes to it appear in what is marshalled.
		return mobileID;
	}

	/**
	 * Sets the value of the mobileID property.
	 *
	 * @param value
	 *            allowed object is {@link MobileIDType }
	 *
	 */
	public void setMobileID(MobileIDType value) {
		this.mobileID = value;
	}

	/**
	 * Gets the value of the phone property.
	 *
	 * @return possible object is {@link PhoneType }
	 *
	 */
	public PhoneType getPhone() {
		return phone;
	}

	/**
	 * Sets the value of the phone property.
	 *
	 * @param value
	 *            allowed object is {@link PhoneType }
	 *
	 */
	public void setPhone(PhoneType value) {
		this.phone = value;
	}

}
