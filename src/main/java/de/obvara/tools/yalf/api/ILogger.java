package de.obvara.tools.yalf.api;

import de.obvara.tools.yalf.handler.IHandler;

/**
 * A named logger.
 * 
 * A message may hold "{}" placeholders, each replaced by the next argument. A
 * {@link Throwable} among the arguments that no placeholder takes is logged as
 * the record's exception.
 */
public interface ILogger {

	public void addHandler(IHandler handler);

	public void debug(String message, Object... args);

	public String getName();

	public void info(String message, Object... args);

	public boolean isLoggable(Level level);

	public void log(Level level, String message, Object... args);

	public void removeHandler(IHandler handler);

	public void severe(String message, Object... args);

	public void trace(String message, Object... args);

	public void warn(String message, Object... args);
}
