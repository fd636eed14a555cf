/*
 * Turns an error reply stage into a failed promise, which ends the conversation.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoErrorStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

public class ErrorStageHandler implements IReplyStageHandler {

	public ErrorStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(GearsConversationHandler handler,
			DtoReplyStage stage, Promise<T> promise) {
		DtoErrorStage error = (DtoErrorStage) stage;
		// Only the error's message is kept, wrapped in a plain RuntimeException.
		promise.fail(new RuntimeException(error.getError().getMessage()));
	}

}
