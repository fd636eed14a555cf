package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for OCSPList complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OCSPList"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="OCSP" type="{http://www.w3.org/2001/XMLSchema}base64Binary" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPList", propOrder = {
    "ocsp"
})
public class OCSPList {

    // Filled directly by JAXB; stays null after unmarshalling if no OCSP element was present. The
    // one-or-more rule from required = true is not checked by this class.
    @XmlElement(name = "OCSP",required = true)
    protected List<byte[]> ocsp;

    /**
     * Gets the value of the ocsp property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ocsp property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getOCSP().add(newItem);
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
    public List<byte[]> getOCSP() {
        // Created on first call so callers never get null; the same list is returned afterwards,
        // and an empty list marshals no OCSP element.
        if (ocsp == null) {
            ocsp = new ArrayList<byte[]>();
        }
        return this.ocsp;
    }

}
