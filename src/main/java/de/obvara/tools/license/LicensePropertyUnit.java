package de.obvara.tools.license;

/**
 * The unit of a licensed amount: how long the amount lasts before it is available again.
 */
public enum LicensePropertyUnit {

	PER_MINUTE(60_000L);

	/**
	 * The period in milliseconds.
	 */
	final long period;

	LicensePropertyUnit(long period) {
		this.period = period;
	}

}
