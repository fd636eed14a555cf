package de.obvara.web.service.server.converter;

/**
 * A value in the form a SOAP result carries. The result converters convert service results (lists
 * and maps) to it; their members are converted too where a converter fits, others stay as they are.
 */
public interface SoapResult {

}
