package de.obvara.tools.yalf.handler;

/**
 * A handler writing formatted records to a file.
 */
public interface IFileHandler extends IHandler {

	public String getFilename();
}
