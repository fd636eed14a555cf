package de.obvara.tools.activity;

/**
 * Lets the user interact with a web page (e.g. a sign-in) that starts at a URL. The interaction is
 * finished with the first location the browser goes to that matches the finish pattern (a regular
 * expression for the whole location); that location is the result.
 */
public class RequestHttpInteraction extends Activity<String> {

	/**
	 * The tag of the factories that create handlers for this activity.
	 */
	public static final String TAG = RequestHttpInteraction.class.getName();

	private final String url;

	private final String finishPattern;

	public RequestHttpInteraction(IActivity<?> parent, String url, String finishPattern) {
		super(parent);
		this.url = url;
		this.finishPattern = finishPattern;
	}

	public String getFinishPattern() {
		return finishPattern;
	}

	public String getUrl() {
		return url;
	}

}
