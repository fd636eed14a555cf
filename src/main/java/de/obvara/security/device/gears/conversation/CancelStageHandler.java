/*
 * Ends a conversation whose reply stage signals cancellation by cancelling the caller's promise;
 * no further request is sent to the server.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

public class CancelStageHandler implements IReplyStageHandler {

	public CancelStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(GearsConversationHandler handler,
			DtoReplyStage stage, Promise<T> promise) {
		promise.cancel(false);
	}
}
