package de.obvara.directorysigner.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A directory of a sealed directory tree. The seal of a tree is kept in the component info
 * directory of its root.
 */
public class FSDirectory implements IFSElement {

	/**
	 * Name of the component info directory.
	 */
	public static final String NAME_COMPONENTINF = "COMPONENT-INF"; //$NON-NLS-1$

	private final File file;

	private final IFileResolver fileResolver;

	public FSDirectory(File file) {
		this(file, null);
	}

	/**
	 * @param fileResolver
	 *            tells the members of each directory; null for all files and subdirectories
	 */
	public FSDirectory(File file, IFileResolver fileResolver) {
		super();
		this.file = file;
		this.fileResolver = fileResolver;
	}

	/**
	 * The component info directory of this directory, created if missing.
	 */
	public File getComponentInf() {
		File dir = new File(file, NAME_COMPONENTINF);
		dir.mkdirs();
		return dir;
	}

	@Override
	public File getFile() {
		return file;
	}

	/**
	 * The files and subdirectories of this directory, ordered by name; subdirectories share this
	 * directory's resolver.
	 */
	public List<IFSElement> listElements() {
		File[] files = fileResolver == null ? file.listFiles() : fileResolver.listFiles(file);
		List<IFSElement> elements = new ArrayList<>();
		if (files == null) {
			return elements;
		}
		Arrays.sort(files, Comparator.comparing(File::getName));
		for (File child : files) {
			elements.add(child.isDirectory() ? new FSDirectory(child, fileResolver) : new FSFile(child));
		}
		return elements;
	}

}
