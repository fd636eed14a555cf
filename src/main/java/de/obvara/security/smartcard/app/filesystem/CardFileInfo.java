package de.obvara.security.smartcard.app.filesystem;

/**
 * What a card tells about a selected file.
 */
public abstract class CardFileInfo {

	protected CardFileInfo() {
		super();
	}

	/**
	 * True for a DF.
	 */
	public abstract boolean isDirectory();

}
