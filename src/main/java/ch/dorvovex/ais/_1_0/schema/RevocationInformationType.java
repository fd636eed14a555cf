package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RevocationInformationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RevocationInformationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="CRLs" type="{http://ais.dorvovex.ch/1.0/schema}CRLList" minOccurs="0"/&gt;
 *         &lt;element name="OCSPs" type="{http://ais.dorvovex.ch/1.0/schema}OCSPList" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationInformationType", propOrder = {
    "crLs",
    "ocsPs"
})
public class RevocationInformationType {

    // propOrder refers to these fields by their exact names crLs and ocsPs, so a rename must be
    // mirrored there. Both are optional: null omits the element, but an empty CRLList or OCSPList
    // still writes an empty CRLs or OCSPs element.
    @XmlElement(name = "CRLs")
    protected CRLList crLs;
    @XmlElement(name = "OCSPs")
    protected OCSPList ocsPs;

    /**
     * Gets the value of the crLs property.
     * 
     * @return
     *     possible object is
     *     {@link CRLList }
     *     
     */
    public CRLList getCRLs() {
        // Returns the stored object, not a copy, so changes to it are marshalled too.
        return crLs;
    }

    /**
     * Sets the value of the crLs property.
     * 
     * @param value
     *     allowed object is
     *     {@link CRLList }
     *     
     */
    public void setCRLs(CRLList value) {
        this.crLs = value;
    }

    /**
     * Gets the value of the ocsPs property.
     * 
     * @return
     *     possible object is
     *     {@link OCSPList }
     *     
     */
    public OCSPList getOCSPs() {
        return ocsPs;
    }

    /**
     * Sets the value of the ocsPs property.
     * 
     * @param value
     *     allowed object is
     *     {@link OCSPList }
     *     
     */
    public void setOCSPs(OCSPList value) {
        this.ocsPs = value;
    }

}
