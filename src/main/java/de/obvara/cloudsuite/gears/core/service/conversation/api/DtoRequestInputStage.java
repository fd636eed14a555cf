package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A reply stage asking the user for an input of a type (e.g. "pin"); the input is the value of
 * the acknowledge.
 */
@ServiceParam
public class DtoRequestInputStage extends DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:RequestInput";

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String message;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String title;

	private String type;

	public DtoRequestInputStage() {
		super(SCHEME);
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

}
