/*
 * Static entry point; each call creates a new Logger, named by the class's fully qualified name in
 * the Class overload.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.ILogger;

/**
 * Hands out loggers.
 */
public class LogTools {

	public static ILogger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public static ILogger getLogger(String name) {
		return new Logger(name);
	}

	private LogTools() {
	}
}
