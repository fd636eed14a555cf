/*
 * Settings read when a file handler is created: append mode, file count, file name and format
 * pattern.
 */
package de.obvara.tools.yalf.handler;

/**
 * Creates {@link IFileHandler} instances.
 */
public interface IFileHandlerFactory extends IHandlerFactory {

	public void setAppend(boolean append);

	public void setCount(int count);

	public void setFilename(String filename);

	public void setPattern(String pattern);
}
