/*
 * Finishes the promise with the result carried by a final result stage.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.tools.concurrent.Promise;

public class ResultStageHandler implements IReplyStageHandler {

	public ResultStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(GearsConversationHandler handler,
			DtoReplyStage stage, Promise<T> promise) {
		DtoResultStage result = (DtoResultStage) stage;
		// The cast to T is unchecked, so a type mismatch shows only where the caller reads the
		// value.
		promise.finish((T) result.getResult());
	}

}
