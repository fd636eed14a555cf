package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for CRLList complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CRLList"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="CRL" type="{http://www.w3.org/2001/XMLSchema}base64Binary" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLList", propOrder = {
    "crl"
})
public class CRLList {

    // With FIELD access JAXB reads and writes this field directly, so after unmarshalling it stays
    // null when no CRL element was present. required = true marks the schema rule of one or more
    // entries, but this class does not check it.
    @XmlElement(name = "CRL",required = true)
    protected List<byte[]> crl;

    /**
     * Gets the value of the crl property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the crl property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCRL().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link byte[]}
     * 
     * {@link byte[]}
     * 
     * 
     */
    public List<byte[]> getCRL() {
        // Created on first call so callers never get null, and every later call returns the same
        // list. An empty list marshals no CRL element at all.
        if (crl == null) {
            crl = new ArrayList<byte[]>();
        }
        return this.crl;
    }

}
