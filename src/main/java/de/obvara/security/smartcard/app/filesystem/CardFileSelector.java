package de.obvara.security.smartcard.app.filesystem;

/**
 * Tells how to select a file of a card: by its path, its DF name or its file identifier.
 */
public abstract class CardFileSelector {

	protected CardFileSelector() {
		super();
	}

	/**
	 * The selector of the DF holding the file, or null if not known.
	 */
	public abstract CardFileSelector getParent();

	/**
	 * The selector of <code>path</code> taken relative to this file; an absolute path (from
	 * 3F00) stands for itself.
	 */
	public abstract CardFileSelector resolve(CardFilePath path);

}
