/*
 * Handles a redirect stage by opening the stage URL as an HTTP interaction activity, then
 * acknowledging the conversation to move to the next stage. In-band stages acknowledge only after
 * the activity finishes. Out-of-band stages acknowledge at once while the activity still runs.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoHttpRedirectStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Arrays;

public class HttpRedirectStageHandler implements IReplyStageHandler {

	private static final ILogger Log = LogTools.getLogger(HttpRedirectStageHandler.class);

	public static final String ARG_OUTOFBAND = "outOfBand"; //$NON-NLS-1$

	public HttpRedirectStageHandler() {
		super();
	}

	@Override
	public <T> void extractResult(final GearsConversationHandler handler,
			DtoReplyStage stage, final Promise<T> promise) {
		DtoHttpRedirectStage httpStage = (DtoHttpRedirectStage) stage;
		final RequestHttpInteraction activity = new RequestHttpInteraction(null,
				httpStage.getUrl(), "http://signer.example/callback/(?:.*?)"); //$NON-NLS-1$

		// try to find an handler
		IFactory activityFactory = FactoryTools.lookupFactoryFor(IActivityHandler.class,
				Arrays.asList(RequestHttpInteraction.TAG));
		// With no factory, or if creating the handler fails (which is only logged), the activity
		// is entered without an explicit handler.
		if (activityFactory != null) {
			try {
				// The created handler is told whether the interaction happens out of band.
				IArgs args = Args.createNamed(ARG_OUTOFBAND, httpStage.isOutOfBand());
				IActivityHandler activityHandler = (IActivityHandler) activityFactory
						.createInstance(args);
				activity.setActivityHandler(activityHandler);
			} catch (ObjectCreationException e) {
				Log.warn(e.getMessage(), e);
			}
		}
		if (httpStage.isOutOfBand()) {
			// Runs on the executor without waiting for the activity; the acknowledge carries no
			// value.
			Executor.get().submit(() -> handler.callAcknowledge(promise));
		} else {
			// Registered before enter so the outcome is caught; a cancelled activity cancels the
			// promise, and any other failure fails it.
			activity.addTaskCallback(new ITaskCallback<String>() {
				@Override
				public void failed(TaskFailed ex) {
					if (activity.isCancelled()) {
						promise.cancel(false);
					} else {
						promise.fail(ex);
					}
				}

				@Override
				public void finished(String result) {
					// The result string is not passed on; the acknowledge has no value.
					handler.callAcknowledge(promise);
				}
			});
		}
		activity.enter();
	}
}
