/*
 * Answers an input stage by asking the user for a PIN and sending it back as the acknowledge
 * value; only the type "pin" is supported.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoRequestInputStage;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.security.GeneralSecurityException;

public class RequestInputStageHandler implements IReplyStageHandler {

	private static final ILogger Log = LogTools.getLogger(RequestInputStageHandler.class);

	private static final IMessageBundle Messages = PACKAGE.Messages;

	public RequestInputStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(final GearsConversationHandler handler,
			DtoReplyStage stage, final Promise<T> promise) {
		DtoRequestInputStage inputStage = (DtoRequestInputStage) stage;
		if ("pin".equals(inputStage.getType())) { //$NON-NLS-1$
			RequestPassword activity = new RequestPassword(null);
			String message = inputStage.getMessage();
			// A null server message falls back to the bundled default text; a supplied one is
			// wrapped as a message unchanged.
			if (message == null) {
				activity.setMessage(Messages.getMessage(
						"RequestInputStageHandler.pin.defaultMessage")); //$NON-NLS-1$
			} else {
				activity.setMessage(MessageTools.createMessage("", message)); //$NON-NLS-1$
			}
			String title = inputStage.getTitle();
			// The title gets the same fallback.
			if (title == null) {
				activity.setTitle(Messages.getMessage(
						"RequestInputStageHandler.pin.defaultTitle")); //$NON-NLS-1$
			} else {
				activity.setTitle(MessageTools.createMessage("", title)); //$NON-NLS-1$
			}
			// Registered before enter so the result is caught.
			activity.addTaskCallback(new ITaskCallback<Secret>() {
				@Override
				public void failed(TaskFailed ex) {
					promise.fail(ex);
				}

				@Override
				public void finished(Secret result) {
					// A null secret is taken as the user backing out, and it cancels the promise.
					if (result == null) {
						promise.cancel(false);
						return;
					}
					// Reading the secret can throw; that failure ends the promise and nothing is
					// sent.
					try {
						// The PIN text travels as the value of the acknowledge for the current
						// stage.
						handler.callAcknowledge(result.getString(), promise);
					} catch (GeneralSecurityException e) {
						promise.fail(e);
					}
				}
			});
			activity.enter();
		} else {
			// Input types other than "pin" are not handled, so they fail the promise.
			promise.fail(new UnsupportedOperationException());
		}
	}
}
