package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The result of a step-up authorisation; this client reads none.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StepUpAuthorisationResultType")
public class StepUpAuthorisationResultType {

}
