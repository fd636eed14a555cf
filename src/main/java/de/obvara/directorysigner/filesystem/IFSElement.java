package de.obvara.directorysigner.filesystem;

import java.io.File;

/**
 * A file or directory of a sealed directory tree.
 */
public interface IFSElement {

	public File getFile();

}
