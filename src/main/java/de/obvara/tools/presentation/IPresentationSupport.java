package de.obvara.tools.presentation;

/**
 * An object that tells how it is shown to the user.
 */
public interface IPresentationSupport {

	/**
	 * A longer text describing the object.
	 */
	public String getDescription();

	/**
	 * The name of the icon, or <code>null</code>.
	 */
	public String getIconName();

	/**
	 * The short text the object is shown with.
	 */
	public String getLabel();

	/**
	 * The tool tip text.
	 */
	public String getTip();

}
