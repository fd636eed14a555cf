/*
 * Polls a stage that is still processing: it waits, then acknowledges to fetch the next snapshot.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoProcessingStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.concurrent.ThreadTools;

public class ProcessingStageHandler implements IReplyStageHandler {

	public ProcessingStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(final GearsConversationHandler handler,
			DtoReplyStage stage, final Promise<T> promise) {
		DtoProcessingStage processingStage = (DtoProcessingStage) stage;
		int pollDelay = processingStage.getPollDelay();
		// A missing or non-positive delay falls back to 500.
		if (pollDelay <= 0) {
			pollDelay = 500;
		}
		// The sleep blocks the thread that delivered the response.
		ThreadTools.sleep(pollDelay);
		// Submitting keeps each poll round off this call chain instead of nesting deeper with
		// every round.
		Executor.get().submit(() -> handler.callAcknowledge(promise));
	}
}
