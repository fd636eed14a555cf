package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;

/**
 * The sizes in which icons are requested.
 */
public class EnumIconSize extends EnumItem {

	public static final EnumIconSize SMALL = new EnumIconSize("small", 16); //$NON-NLS-1$

	public static final EnumIconSize MEDIUM = new EnumIconSize("medium", 32); //$NON-NLS-1$

	public static final EnumIconSize LARGE = new EnumIconSize("large", 48); //$NON-NLS-1$

	/**
	 * The width and height in pixels.
	 */
	private final int size;

	protected EnumIconSize(String id, int size) {
		super(id);
		this.size = size;
	}

	/**
	 * The width and height in pixels.
	 */
	public int getSize() {
		return size;
	}

}
