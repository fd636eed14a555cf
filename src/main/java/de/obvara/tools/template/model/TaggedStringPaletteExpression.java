package de.obvara.tools.template.model;

/**
 * A palette entry for an expression; its name is the expression.
 */
public class TaggedStringPaletteExpression extends TaggedStringPaletteNode {

	/**
	 * Create the entry for <code>expression</code> in <code>parent</code>.
	 */
	public TaggedStringPaletteExpression(TaggedStringPaletteContainer parent, String expression) {
		super(parent, expression);
	}

	public String getExpression() {
		return getName();
	}

}
