package de.obvara.viewer.model;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a document viewer scales its pages: to fit the page or its width into the view, or by a
 * scale of the user's choice.
 */
public class EnumZoom extends EnumItem {

	public static final EnumMeta META = EnumItem.getMeta(EnumZoom.class);

	public static final EnumZoom FitPage = new EnumZoom("fitPage"); //$NON-NLS-1$

	public static final EnumZoom FitWidth = new EnumZoom("fitWidth"); //$NON-NLS-1$

	public static final EnumZoom Custom = new EnumZoom("custom"); //$NON-NLS-1$

	protected EnumZoom(String id) {
		super(id);
	}

}
