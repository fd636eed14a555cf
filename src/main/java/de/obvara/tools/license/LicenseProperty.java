package de.obvara.tools.license;

/**
 * A named value granted by a licence, e.g. a maximum batch size.
 */
public class LicenseProperty {

	private final String value;

	LicenseProperty(String value) {
		super();
		this.value = value;
	}

	/**
	 * The value as an int, -1 meaning no limit.
	 */
	public int getValueInt() {
		return Integer.parseInt(value.trim());
	}

}
