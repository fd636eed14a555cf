package de.obvara.tools.yalf.handler;

import java.util.logging.LogRecord;

/**
 * A target of log records that a logger hands on.
 */
public interface IHandler {

	public void close();

	public void publish(LogRecord record);
}
