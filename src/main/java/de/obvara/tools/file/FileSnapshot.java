package de.obvara.tools.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The recorded state (existence, length, modification time and, for a
 * directory, the snapshots of its children) of a file, to find out whether it
 * is still being changed.
 */
public class FileSnapshot {

	private final File file;

	private boolean exists;

	private long length;

	private long lastModified;

	private FileSnapshot[] children;

	public FileSnapshot(File file) {
		this.file = file;
		record();
	}

	/**
	 * The snapshots of the children of a directory, sorted by name;
	 * <code>null</code> for a plain or missing file.
	 */
	public FileSnapshot[] getChildren() {
		return children;
	}

	public File getFile() {
		return file;
	}

	/**
	 * <code>true</code> if the file and all files below it exist and can be
	 * opened for reading.
	 */
	public boolean isAvailable() {
		if (!file.exists()) {
			return false;
		}
		if (children != null) {
			for (FileSnapshot child : children) {
				if (!child.isAvailable()) {
					return false;
				}
			}
			return true;
		}
		if (file.isDirectory()) {
			return file.canRead();
		}
		try {
			new FileInputStream(file).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compare the file's current state with the recorded one and record the
	 * current state.
	 * 
	 * @return <code>true</code> if the state changed since the last
	 *         snapshot
	 */
	public boolean isChanged() {
		FileSnapshot current = new FileSnapshot(file);
		boolean changed = !isSameState(current);
		exists = current.exists;
		length = current.length;
		lastModified = current.lastModified;
		children = current.children;
		return changed;
	}

	private boolean isSameState(FileSnapshot other) {
		if (exists != other.exists || length != other.length || lastModified != other.lastModified) {
			return false;
		}
		if (children == null || other.children == null) {
			return children == other.children;
		}
		if (children.length != other.children.length) {
			return false;
		}
		for (int i = 0; i < children.length; i++) {
			if (!children[i].file.getName().equals(other.children[i].file.getName())
					|| !children[i].isSameState(other.children[i])) {
				return false;
			}
		}
		return true;
	}

	private void record() {
		exists = file.exists();
		length = file.length();
		lastModified = file.lastModified();
		children = null;
		File[] files = file.listFiles();
		if (files != null) {
			Arrays.sort(files, Comparator.comparing(File::getName));
			children = new FileSnapshot[files.length];
			for (int i = 0; i < files.length; i++) {
				children[i] = new FileSnapshot(files[i]);
			}
		}
	}

}
