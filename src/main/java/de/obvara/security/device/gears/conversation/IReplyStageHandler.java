/*
 * Each implementation reacts to one kind of reply stage by settling the promise or acknowledging
 * through the handler.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

public interface IReplyStageHandler {

	public <T> void extractResult(GearsConversationHandler handler,
			DtoReplyStage stage, Promise<T> promise);

}
