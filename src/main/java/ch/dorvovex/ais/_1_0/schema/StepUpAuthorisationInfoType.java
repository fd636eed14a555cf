package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StepUpAuthorisationInfoType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="StepUpAuthorisationInfoType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Result" type="{http://ais.dorvovex.ch/1.0/schema}StepUpAuthorisationResultType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationInfoType", propOrder = {"result"})
public class StepUpAuthorisationInfoType {

	// Result is optional: a null result marshals StepUpAuthorisationInfo with no children, and an
	// absent Result element unmarshals to null.
	@XmlElement(name = "Result")
	protected StepUpAuthorisationResultType result;

	/**
	 * Gets the value of the result property.
	 *
	 * @return possible object is {@link StepUpAuthorisationResultType }
	 *
	 */
	public StepUpAuthorisationResultType getResult() {
		return result;
	}

	/**
	 * Sets the value of the result property.
	 *
	 * @param value
	 *            allowed object is {@link StepUpAuthorisationResultType }
	 *
	 */
	public void setResult(StepUpAuthorisationResultType value) {
		this.result = value;
	}

}
