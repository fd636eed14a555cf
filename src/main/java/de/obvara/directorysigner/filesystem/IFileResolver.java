package de.obvara.directorysigner.filesystem;

import java.io.File;

/**
 * Tells which files and subdirectories of a directory belong to a sealed directory tree.
 */
public interface IFileResolver {

	/**
	 * The files and subdirectories of <code>directory</code> to seal and validate.
	 */
	public File[] listFiles(File directory);

}
