package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The detail of a mobile ID fault; this client reads none.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "detail")
public class Detail {

}
