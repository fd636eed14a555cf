package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * An error the server reports: a short code and a message.
 */
@ServiceParam
public class DtoErrorDetail {

	private String code;

	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
