package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CertificateRequestType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CertificateRequestType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DistinguishedName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="StepUpAuthorisation" type="{http://ais.dorvovex.ch/1.0/schema}StepUpAuthorisationType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateRequestType", propOrder = {"distinguishedName",
		"stepUpAuthorisation"})
public class CertificateRequestType {

	// propOrder names these fields exactly, so DistinguishedName is always written before
	// StepUpAuthorisation; renaming a field means updating propOrder too. The schema requires
	// DistinguishedName, yet the setter accepts null and nothing here rejects it.
	@XmlElement(name = "DistinguishedName", required = true)
	protected String distinguishedName;
	// Optional (minOccurs 0): null leaves the StepUpAuthorisation element out when marshalling,
	// and an absent element unmarshals to null.
	@XmlElement(name = "StepUpAuthorisation")
	protected StepUpAuthorisationType stepUpAuthorisation;

	/**
	 * Gets the value of the distinguishedName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getDistinguishedName() {
		return distinguishedName;
	}

	/**
	 * Sets the value of the distinguishedName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setDistinguishedName(String value) {
		this.distinguishedName = value;
	}

	/**
	 * Gets the value of the stepUpAuthorisation property.
	 *
	 * @return possible object is {@link StepUpAuthorisationType }
	 *
	 */
	public StepUpAuthorisationType getStepUpAuthorisation() {
		return stepUpAuthorisation;
	}

	/**
	 * Sets the value of the stepUpAuthorisation property.
	 *
	 * @param value
	 *            allowed object is {@link StepUpAuthorisationType }
	 *
	 */
	public void setStepUpAuthorisation(StepUpAuthorisationType value) {
		this.stepUpAuthorisation = value;
	}

}
