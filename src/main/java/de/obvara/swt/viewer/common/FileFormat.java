package de.obvara.swt.viewer.common;

import java.io.File;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats a File (or a file name String) as its path and parses a path to a File. Paths are
 * relative to the parent directory, if there is one: a file below it is written relative to it and
 * a relative path is resolved against it. With variables supported, text holding a variable
 * ("${...}") is kept as a String, to be expanded later. Empty text is kept as the empty String.
 */
@SuppressWarnings("serial")
public class FileFormat extends Format {

	private static final String VARIABLE_START = "${"; //$NON-NLS-1$

	private final File parentDirectory;

	private boolean trimName;

	private boolean supportVariables;

	/**
	 * @param parentDirectory
	 *            The directory relative paths refer to, may be null
	 */
	public FileFormat(File parentDirectory) {
		this.parentDirectory = parentDirectory;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer toAppendTo, FieldPosition pos) {
		if (object instanceof File file) {
			String path = file.getPath();
			if (parentDirectory != null) {
				String parentPath = parentDirectory.getPath() + File.separator;
				if (path.startsWith(parentPath)) {
					path = path.substring(parentPath.length());
				}
			}
			toAppendTo.append(path);
		} else if (object != null) {
			toAppendTo.append(object);
		}
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		String name = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		if (trimName) {
			name = name.trim();
		}
		if (name.isEmpty() || (supportVariables && name.contains(VARIABLE_START))) {
			return name;
		}
		File file = new File(name);
		if (parentDirectory != null && !file.isAbsolute()) {
			file = new File(parentDirectory, name);
		}
		return file;
	}

	/**
	 * Keep text with variables as a String instead of parsing it to a File.
	 */
	public void setSupportVariables(boolean supportVariables) {
		this.supportVariables = supportVariables;
	}

	/**
	 * Ignore white space around the parsed text.
	 */
	public void setTrimName(boolean trimName) {
		this.trimName = trimName;
	}

}
