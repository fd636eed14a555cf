package de.obvara.tools.activity;

/**
 * Options that apply to all requests.
 */
public class RequestOptions {

	private static volatile boolean showAdvanced;

	/**
	 * <code>true</code> if requests show their advanced choices too.
	 */
	public static boolean getShowAdvanced() {
		return showAdvanced;
	}

	public static void setShowAdvanced(boolean value) {
		showAdvanced = value;
	}

	private RequestOptions() {
	}

}
