/*
 * At bean start, init maps six reply stage DTO classes, one each, to a handler instance created
 * here. It does this by registering one adapter factory per class, so asking a stage object for an
 * IReplyStageHandler yields the handler of its class.
 */
package de.obvara.security.device.gears.conversation;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoCancelStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoErrorStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoHttpRedirectStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoProcessingStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoRequestInputStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.tools.adapter.GenericAdapterFactory;

import jakarta.annotation.PostConstruct;

/**
 * A bean that registers the {@link IReplyStageHandler} of each reply stage type as its adapter,
 * where {@link GearsConversationHandler} looks them up.
 */
public class GearsReplyStageHandlers {

	/**
	 * The registrations exist only after this method has run once, after construction.
	 */
	@PostConstruct
	public void init() {
		register(DtoProcessingStage.class, new ProcessingStageHandler());
		register(DtoRequestInputStage.class, new RequestInputStageHandler());
		register(DtoHttpRedirectStage.class, new HttpRedirectStageHandler());
		register(DtoResultStage.class, new ResultStageHandler());
		register(DtoErrorStage.class, new ErrorStageHandler());
		register(DtoCancelStage.class, new CancelStageHandler());
	}

	private void register(Class<?> stageClass, IReplyStageHandler handler) {
		// Each call builds a factory that binds stageClass, the IReplyStageHandler type and the
		// given handler, then registers that factory.
		new GenericAdapterFactory(stageClass, IReplyStageHandler.class, handler).register();
	}

}
