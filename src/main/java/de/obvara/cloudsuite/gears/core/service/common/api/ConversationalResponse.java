package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoConversationSnapshot;
import de.obvara.tools.jaxrs.ServiceResponse;

/**
 * Base of the responses of a conversation: the snapshot with the conversation handle and the
 * stage the client has to handle next.
 */
@ServiceResponse
public class ConversationalResponse {

	private DtoConversationSnapshot snapshot;

	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(DtoConversationSnapshot snapshot) {
		this.snapshot = snapshot;
	}

}
