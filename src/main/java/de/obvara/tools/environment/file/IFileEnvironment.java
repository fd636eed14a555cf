package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The directories a program works with.
 */
public interface IFileEnvironment {

	/**
	 * The directory that relative paths of the configuration (for example web applications or key
	 * stores) are resolved against.
	 */
	public File getBaseDir();

	/**
	 * The directory holding the user's settings and data.
	 */
	public File getProfileDir();

	public File getTempDir();

	/**
	 * The current directory of the process.
	 */
	public File getWorkingDir();

}
