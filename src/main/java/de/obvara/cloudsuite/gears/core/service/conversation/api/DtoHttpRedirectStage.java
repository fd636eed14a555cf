package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto representing a HTTP redirect (for out of band requests) reply stage.
 */
@ServiceParam
public class DtoHttpRedirectStage extends DtoReplyStage {

	/**
	 * The unique scheme defining a browser redirect stage
	 */
	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect";

	/**
	 * name and specs are left out of the JSON while null; url and outOfBand have no such
	 * annotation.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String name;
	/**
	 * False unless set, meaning no separate host UI element is asked for.
	 */
	private boolean outOfBand;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String specs;
	private String url;

	/**
	 * Create a new {@link DtoHttpRedirectStage} initialized with the
	 * "HttpRedirect" scheme.
	 * 
	 */
	public DtoHttpRedirectStage() {
		super(SCHEME);
	}

	/**
	 * Create a new {@link DtoHttpRedirectStage} initialized with the
	 * "HttpRedirect" scheme and the supplied parameters.
	 * 
	 * @param url        URL of the external service to navigate to
	 * @param outOfBand  true if the URL must be shown in a seperate (host) UI
	 *                   element
	 * 
	 */
	public DtoHttpRedirectStage(String url, boolean outOfBand) {
		// this() sets the HttpRedirect scheme before outOfBand and url are filled in.
		this();
		this.outOfBand = outOfBand;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getSpecs() {
		return specs;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOutOfBand() {
		return outOfBand;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutOfBand(boolean outOfBand) {
		this.outOfBand = outOfBand;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
