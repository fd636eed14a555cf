package de.obvara.tools.yalf.api;

/**
 * The log levels, each mapped onto a level of java.util.logging.
 */
public enum Level {

	TRACE(java.util.logging.Level.FINEST),

	DEBUG(java.util.logging.Level.FINE),

	INFO(java.util.logging.Level.INFO),

	WARN(java.util.logging.Level.WARNING),

	SEVERE(java.util.logging.Level.SEVERE);

	private final java.util.logging.Level julLevel;

	private Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	public java.util.logging.Level toJulLevel() {
		return julLevel;
	}
}
