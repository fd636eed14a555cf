/*
 * Drives a multi-step conversation with a remote service. Each response carries a snapshot, and
 * its reply stage is dispatched to an IReplyStageHandler adapter. That handler either settles the
 * caller's promise or sends an acknowledge, which starts the next round. The latest snapshot is
 * the shared state, so call must run first: acknowledge and cancel take the conversation handle,
 * stage id and endpoint links from it.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.client.GearsClient;
import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoConversationSnapshot;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestCancel;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseCancel;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Optional;

public class GearsConversationHandler {

	private static final ILogger Log = LogTools.getLogger(GearsConversationHandler.class);

	private GearsClient client;

	/**
	 * Replaced by every response; null until the first call returns.
	 */
	private DtoConversationSnapshot currentSnapshot;

	public GearsConversationHandler(GearsClient client) {
		super();
		this.client = client;
	}

	public <T> void call(String targetEndpoint, Object request,
			Class<? extends ConversationalResponse> responseClass,
			Promise<T> promise) {
		// Failures thrown by a stage handler inside handleResponse land here too, so they reach
		// the promise.
		try {
			ConversationalResponse snapshot = client.call(targetEndpoint, null,
					request, responseClass);
			handleResponse(snapshot, promise);
		} catch (Exception e) {
			promise.fail(e);
		}
	}

	public void callAcknowledge(Object args, Promise<?> promise) {
		// Without a snapshot there is nothing to reply to, so no request is sent and the promise
		// is left as it is.
		if (currentSnapshot == null) {
			return;
		}
		RequestAcknowledge request = new RequestAcknowledge();
		request.setConversationHandle(currentSnapshot.getConversationHandle());
		request.setInReplyTo(currentSnapshot.getReplyStage().getId());
		request.setValue(args);
		call(getTargetEndpoint("acknowledge", "flow/conversation/acknowledge"),
				request, ResponseAcknowledge.class, promise);
	}

	public void callAcknowledge(Promise<?> promise) {
		callAcknowledge(null, promise);
	}

	public void callCancel() {
		if (currentSnapshot == null) {
			return;
		}
		RequestCancel request = new RequestCancel();
		request.setConversationHandle(currentSnapshot.getConversationHandle());
		try {
			client.call(getTargetEndpoint("cancel", "flow/conversation/cancel"), //$NON-NLS-1$ //$NON-NLS-2$
					null, request, ResponseCancel.class);
		} catch (Exception e) {
			// Cancel failures are only logged; the caller gets no signal.
			Log.warn(e.getMessage(), e);
		}
	}

	protected String getTargetEndpoint(String linkId, String defaultValue) {
		// If there is no snapshot yet, or it lacks the link, the default is used, e.g.
		// "flow/conversation/acknowledge" before any call.
		return Optional.ofNullable(currentSnapshot).map(s -> s.getLink(linkId))
				.orElse(defaultValue);
	}

	protected void handleResponse(ConversationalResponse response,
			Promise<?> promise) {
		// Stored before dispatch so a handler that acknowledges replies to this very stage.
		this.currentSnapshot = response.getSnapshot();
		DtoReplyStage replyStage = currentSnapshot.getReplyStage();
		IReplyStageHandler handler = AdapterTools.getAdapter(replyStage,
				IReplyStageHandler.class, null);
		// A stage type with no adapter fails the promise rather than leaving it open.
		if (handler == null) {
			promise.fail(new UnsupportedOperationException());
		} else {
			handler.extractResult(this, replyStage, promise);
		}
	}

}
