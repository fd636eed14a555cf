/*
 * Wraps a root CiFile whose empty id makes it count as root.
 */
package de.obvara.security.smartcard.model;

import java.util.List;

public class CiFileSystem implements ICardFileSystem {
	public static final String SEPARATOR = "/";

	private CiFile root = new CiFile();

	public void addFile(CiFile file) {
		root.addFile(file);
	}

	public CiFile getRoot() {
		return root;
	}

	/**
	 * Each slash-separated part is searched anywhere below the current node, not just among its
	 * children. An unmatched part gives null.
	 */
	public CiFile lookupFile(String path) {
		if (path == null) {
			return null;
		}
		String[] parts = path.split(SEPARATOR);
		CiFile file = this.root;
		for (String part : parts) {
			file = file.findFile(part);
			if (file == null) {
				return null;
			}
		}
		return file;
	}

	public void removeFile(CiFile file) {
		root.removeFile(file);
	}

	public void setFiles(List<CiFile> list) {
		root.setFiles(list);
	}

}
