/**
 * The types of the remote signing service's own schema.
 */
@XmlSchema(namespace = "http://ais.dorvovex.ch/1.0/schema", elementFormDefault = XmlNsForm.QUALIFIED)
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
