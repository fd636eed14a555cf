package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Step-up by mobile ID; this client asks for step-up by phone (see PhoneType) only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MobileIDType")
public class MobileIDType {

}
