package de.obvara.web.service.server.converter;

/**
 * A value in the form a SOAP result carries. The result converters convert service results (lists
 * and maps) to it; their members must be such values already (or null).
 */
public interface SoapResult {

}
