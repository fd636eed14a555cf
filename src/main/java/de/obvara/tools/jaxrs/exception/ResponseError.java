/*
 * Carries a DtoError as a service response body, which Jackson reads and writes through the
 * accessors below.
 */
package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoError;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseError {

	/**
	 * JSON uses this key, so renaming the Java field leaves the wire format unchanged.
	 */
	@JsonProperty("_error")
	private DtoError error;

	public DtoError getError() {
		return error;
	}

	public void setError(DtoError error) {
		this.error = error;
	}

}
