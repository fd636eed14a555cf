package de.obvara.tools.expression;

/**
 * A part of a template: a literal text or a tagged expression.
 * <p>
 * A template is the concatenation of its nodes in their template form, e.g.
 * "Signed by ${info.Name}" is the literal "Signed by " followed by the
 * expression "info.Name".
 */
public abstract class TaggedStringNode {

	/**
	 * The text of this node in a template.
	 */
	public abstract String toTemplate();

	@Override
	public String toString() {
		return toTemplate();
	}

}
