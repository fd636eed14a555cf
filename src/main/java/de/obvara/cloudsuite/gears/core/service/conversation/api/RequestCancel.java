package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalRequest;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a conversational request to cancle a stored conversation
 * state at the server.
 */
@ServiceParam
public class RequestCancel extends ConversationalRequest {

	/**
	 * Create a new {@link RequestCancel}.
	 * 
	 */
	public RequestCancel() {
	}

	/**
	 * Create a new {@link RequestCancel} initialized with the conversation handle.
	 * 
	 * @param conversationHandle The server-side conversation identifier
	 * 
	 */
	public RequestCancel(String conversationHandle) {
		// Handle of the server-side conversation whose stored state is to be cancelled.
		super(conversationHandle);
	}

}
