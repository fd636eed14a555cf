package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * Base of the requests that go on with a conversation the server holds, named by its handle.
 */
@ServiceRequest
public class ConversationalRequest {

	private String conversationHandle;

	public ConversationalRequest() {
	}

	public ConversationalRequest(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

	public String getConversationHandle() {
		return conversationHandle;
	}

	public void setConversationHandle(String conversationHandle) {
		this.conversationHandle = conversationHandle;
	}

}
