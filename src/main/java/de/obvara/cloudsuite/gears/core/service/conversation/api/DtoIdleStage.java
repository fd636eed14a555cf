package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a do-nothing reply stage.
 */
@ServiceParam
public class DtoIdleStage extends DtoReplyStage {

	/**
	 * The unique scheme defining an idle stage
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Idle";

	/**
	 * Create a new {@link DtoIdleStage} initialized with the "idle" scheme.
	 * 
	 */
	public DtoIdleStage() {
		// An idle stage carries no fields of its own and does not override isFinal.
		super(SCHEME);
	}

}
