package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.obvara.tools.jaxrs.ServiceParam;

import java.util.UUID;

/**
 * A stage of a conversation the server replies with. Its JSON member "scheme" (a URN
 * <code>urn:obvara:names:conversation:1.0:schemes:X</code>) names the stage type; each stage has an
 * id of its own that an acknowledge refers to.
 */
@ServiceParam
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "scheme")
@JsonSubTypes({ @JsonSubTypes.Type(value = DtoCancelStage.class, name = DtoCancelStage.SCHEME),
		@JsonSubTypes.Type(value = DtoErrorStage.class, name = DtoErrorStage.SCHEME),
		@JsonSubTypes.Type(value = DtoHttpRedirectStage.class, name = DtoHttpRedirectStage.SCHEME),
		@JsonSubTypes.Type(value = DtoIdleStage.class, name = DtoIdleStage.SCHEME),
		@JsonSubTypes.Type(value = DtoProcessingStage.class, name = DtoProcessingStage.SCHEME),
		@JsonSubTypes.Type(value = DtoRequestInputStage.class, name = DtoRequestInputStage.SCHEME),
		@JsonSubTypes.Type(value = DtoResultStage.class, name = DtoResultStage.SCHEME) })
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class DtoReplyStage {

	@JsonProperty
	private String id = UUID.randomUUID().toString();

	private final String scheme;

	protected DtoReplyStage(String scheme) {
		this.scheme = scheme;
	}

	public String getId() {
		return id;
	}

	public String getScheme() {
		return scheme;
	}

	/**
	 * True if the conversation ends with this stage.
	 */
	@JsonIgnore
	public boolean isFinal() {
		return false;
	}

}
