package de.obvara.web.service.common;

import de.obvara.web.service.server.converter.SoapResult;

import java.util.LinkedHashMap;

/**
 * A SOAP result made of named values, in the order they were put.
 */
public class Map extends LinkedHashMap<String, Object> implements SoapResult {

	private static final long serialVersionUID = 1L;

	public Map() {
		super();
	}

}
