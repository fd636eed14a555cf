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
	 * Each part is searched in the whole subtree below the previous match, so "a/b" finds b at any
	 * depth under a. A null path or any unmatched part gives null.
	 */
	public CiFile lookupFile(String path1) {
		if (path1 == null) {
			return null;
		}
		String[] parts = path1.split(SEPARATOR);
		CiFile root = this.root;
		for (String part : parts) {
			root = root.findFile(part);
			if (root == null) {
				return null;
			}
		}
		return root;
	}

	public void removeFile(CiFile file) {
		root.removeFile(file);
	}

	public void setFiles(List<CiFile> list) {
		root.setFiles(list);
	}

}
