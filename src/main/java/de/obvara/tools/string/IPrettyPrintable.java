package de.obvara.tools.string;

/**
 * An object that prints itself on a {@link PrettyPrinter}.
 */
public interface IPrettyPrintable {

	/**
	 * Append the representation of this object to <code>pp</code>.
	 */
	void toString(PrettyPrinter pp);

}
