package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * Acknowledges the stage <code>inReplyTo</code> of a conversation, with the value the stage asked
 * for (e.g. a PIN) or null.
 */
@ServiceParam
public class RequestAcknowledge extends ConversationalRequest {

	private String inReplyTo;

	private Object value;

	public String getInReplyTo() {
		return inReplyTo;
	}

	public Object getValue() {
		return value;
	}

	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
