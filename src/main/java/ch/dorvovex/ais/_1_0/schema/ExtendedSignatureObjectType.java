package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for ExtendedSignatureObjectType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ExtendedSignatureObjectType"&gt;
 * 	&lt;complexContent&gt;
 * 		&lt;extension base="{http://ais.dorvovex.ch/1.0/schema}SignatureObjectType"&gt;
 * 			&lt;attribute name="WhichDocument" type="{http://www.w3.org/2001/XMLSchema}ID" /&gt;
 * 		&lt;/extension&gt;
 * 	&lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedSignatureObjectType")
public class ExtendedSignatureObjectType extends SignatureObjectType {

	/**
	 * As an xs:ID this value must be unique among ID values in the same XML document and becomes
	 * the key for any IDREF to it. CollapsedStringAdapter trims and collapses whitespace on read,
	 * so " doc1 " comes back as "doc1".
	 */
	@XmlAttribute(name = "WhichDocument")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String whichDocument;

	/**
	 * Gets the value of the whichDocument property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getWhichDocument() {
		return whichDocument;
	}

	/**
	 * Sets the value of the whichDocument property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setWhichDocument(String value) {
		this.whichDocument = value;
	}

}
