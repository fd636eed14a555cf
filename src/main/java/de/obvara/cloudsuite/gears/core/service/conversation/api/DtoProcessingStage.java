package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a processing (in-between) reply stage.
 */
@ServiceParam
public class DtoProcessingStage extends DtoReplyStage {

	/**
	 * The default delay to be used by a polling client
	 */
	private static final int DEFAULT_DELAY = 500;

	/**
	 * The unique scheme defining a processing stage
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Processing";

	/**
	 * Fields left null here are omitted from the JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String message;
	/**
	 * Starts at DEFAULT_DELAY (500); as a primitive it is always written.
	 */
	private int pollDelay = DEFAULT_DELAY;
	/**
	 * work and worked are boxed Float so that unset progress stays null and is omitted.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Float work;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Float worked;

	/**
	 * Create a new {@link DtoProcessingStage} initialized with the "processing"
	 * scheme.
	 * 
	 */
	public DtoProcessingStage() {
		super(SCHEME);
	}

	public String getMessage() {
		return message;
	}

	public int getPollDelay() {
		return pollDelay;
	}

	public Float getWork() {
		return work;
	}

	public Float getWorked() {
		return worked;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * No range check; zero or negative values are stored as given.
	 */
	public void setPollDelay(int pollDelay) {
		this.pollDelay = pollDelay;
	}

	public void setWork(Float work) {
		this.work = work;
	}

	public void setWorked(Float worked) {
		this.worked = worked;
	}
}
