/*
 * Read view of a card file node, implemented by CiFile, with selector, identifiers, label and
 * children.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.List;

public interface ICardFile {

	CardFileSelector asSelector();

	Object getContent();

	String getFileId();

	List<ICardFile> getFiles();

	String getId();

	String getLabel();

	boolean isDirectory();

}
