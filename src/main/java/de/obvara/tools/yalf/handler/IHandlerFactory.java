/*
 * Single creation method; implementations may throw IOException, for example when no file name is
 * set.
 */
package de.obvara.tools.yalf.handler;

import java.io.IOException;

/**
 * Creates configured handlers.
 */
public interface IHandlerFactory {

	public IHandler createHandler() throws IOException;
}
