/*
 * Models a tree of card files, each node with a file identifier, an optional hex file name, a
 * logical id, label, content and access rules. addFile links a child to its parent, and asSelector
 * and getIdPath walk those links upward. A node with an empty id counts as root and is left out of
 * both.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CiFile implements ICardFile {
	private final List<CiAccess> accessList = new ArrayList<CiAccess>();

	private String fileId;

	private String fileName;

	/**
	 * Empty by default, so a new node is a root until an id is set.
	 */
	private String id = "";

	private String label;

	private CiFile parent;

	private String description;

	private String content;

	private List<CiFile> files;

	public void addFile(CiFile file) {
		if (files == null) {
			files = new ArrayList<CiFile>();
		}
		files.add(file);
		file.setParent(this);
	}

	/**
	 * A hex file name gives an absolute name. Otherwise the file id is resolved against the
	 * parent's selector, or stands alone when the parent is the root.
	 */
	public CardFileSelector asSelector() {
		if (getFileName() != null) {
			return new CardFileName(HexTools.hexStringToBytes(getFileName()));
		}
		if (getParent() != null && !getParent().isRoot()) {
			return getParent().asSelector().resolve(new CardFilePath(getFileId()));
		}
		return new CardFilePath(getFileId());
	}

	/**
	 * Checks all direct children before descending into each one in turn, so a shallower match
	 * wins over a deeper one. searchId must not be null.
	 */
	protected CiFile findFile(String searchId) {
		if (files == null) {
			return null;
		}
		for (CiFile file : files) {
			if (searchId.equals(file.getId())) {
				return file;
			}
		}
		for (CiFile file : files) {
			CiFile subFile = file.findFile(searchId);
			if (subFile != null) {
				return subFile;
			}
		}
		return null;
	}

	public List<CiAccess> getAccessList() {
		return accessList;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns a copy, or an immutable empty list when no child list exists.
	 */
	public List<ICardFile> getFiles() {
		if (files == null) {
			return Collections.EMPTY_LIST;
		}
		return new ArrayList<ICardFile>(files);
	}

	public String getId() {
		return id;
	}

	/**
	 * E.g. root, then a, then b gives a/b for b.
	 */
	public String getIdPath() {
		if (getParent() != null && !getParent().isRoot()) {
			return getParent().getIdPath() + "/" + id;
		} else {
			return id;
		}
	}

	public String getLabel() {
		if (StringTools.isEmpty(label)) {
			return getId();
		}
		return label;
	}

	public CiFile getParent() {
		return parent;
	}

	/**
	 * True once a child list exists, even if it is empty.
	 */
	public boolean isDirectory() {
		return files != null;
	}

	public boolean isRoot() {
		return StringTools.isEmpty(id);
	}

	public boolean removeFile(CiFile file) {
		if (files == null) {
			return false;
		}
		if (files.remove(file)) {
			file.setParent(null);
			return true;
		}
		for (CiFile child : files) {
			if (child.removeFile(file)) {
				return true;
			}
		}
		return false;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFiles(List<CiFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(CiFile parent) {
		this.parent = parent;
	}

}
