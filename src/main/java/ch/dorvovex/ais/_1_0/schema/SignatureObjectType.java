package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The signature of one document of a batch; this client signs one document per request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureObjectType")
public class SignatureObjectType {

}
