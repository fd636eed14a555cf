package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for SignatureObjectsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SignatureObjectsType"&gt;
 * 	&lt;complexContent&gt;
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 * 			&lt;sequence&gt;
 * 				&lt;element name="ExtendedSignatureObject" type="{http://ais.dorvovex.ch/1.0/schema}ExtendedSignatureObjectType" maxOccurs="unbounded"/&gt;
 * 			&lt;/sequence&gt;
 * 		&lt;/restriction&gt;
 * 	&lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureObjectsType", propOrder = { "extendedSignatureObject" })
public class SignatureObjectsType {

	// The schema requires one or more ExtendedSignatureObject entries, but the field may be null
	// or empty and nothing here checks that before marshalling.
	@XmlElement(name = "ExtendedSignatureObject", required = true)
	protected List<ExtendedSignatureObjectType> extendedSignatureObject;

	/**
	 * Gets the value of the extendedSignatureObject property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the extendedSignatureObject property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExtendedSignatureObject().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExtendedSignatureObjectType }
	 * 
	 * 
	 */
	public List<ExtendedSignatureObjectType> getExtendedSignatureObject() {
		// Created on first access so callers never get null; the list returned is the live field,
		// and adding to it is the only way to fill this property since there is no setter.
		if (extendedSignatureObject == null) {
			extendedSignatureObject = new ArrayList<ExtendedSignatureObjectType>();
		}
		return this.extendedSignatureObject;
	}

}
