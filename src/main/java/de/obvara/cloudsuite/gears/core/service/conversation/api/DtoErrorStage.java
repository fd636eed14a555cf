package de.obvara.cloudsuite.gears.core.service.conversation.api;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoErrorDetail;
import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing an error reply stage.
 */
@ServiceParam
public class DtoErrorStage extends DtoReplyStage {

	/**
	 * The unique scheme defining an error stage
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Error";

	/**
	 * Stays null with the no-arg constructor until setError is called.
	 */
	private DtoErrorDetail error;

	/**
	 * Create a new {@link DtoErrorStage} initialized with the "error" scheme.
	 * 
	 */
	public DtoErrorStage() {
		super(SCHEME);
	}

	/**
	 * Create a new {@link DtoErrorStage} initialized with the "error" scheme and
	 * an error object
	 * 
	 * @param error the error details
	 */
	public DtoErrorStage(DtoErrorDetail error) {
		super(SCHEME);
		this.error = error;
	}

	public DtoErrorDetail getError() {
		return error;
	}

	/**
	 * Error stages are final, like the cancel and result stages.
	 */
	@Override
	public boolean isFinal() {
		return true;
	}

	public void setError(DtoErrorDetail error) {
		this.error = error;
	}
}
