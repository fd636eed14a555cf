package de.obvara.swt.control.gedit;

import de.obvara.tools.attribute.Attribute;

/**
 * The model of a graphical editor.
 */
public interface IGEditModel {

	/**
	 * The attribute of the change event sent when the bounds of the model (a Rectangle2D)
	 * change.
	 */
	public static final Attribute ATTR_GEDITMODELRECT = new Attribute("geditModelRect"); //$NON-NLS-1$

}
