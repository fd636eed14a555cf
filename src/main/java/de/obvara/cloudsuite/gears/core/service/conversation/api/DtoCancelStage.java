package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a cancel reply stage.
 */
@ServiceParam
public class DtoCancelStage extends DtoReplyStage {

	/**
	 * The unique scheme defining a cancel stage
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Cancel";

	/**
	 * Create a new {@link DtoCancelStage} initialized with the "cancel" scheme.
	 * 
	 */
	public DtoCancelStage() {
		// Every cancel stage carries the fixed Cancel scheme URN.
		super(SCHEME);
	}

	/**
	 * Reports this stage as final, as the error and result stages do.
	 */
	@Override
	public boolean isFinal() {
		return true;
	}

}
