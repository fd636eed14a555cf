package de.obvara.tools.expression;

/**
 * A literal text in a template. The text can't contain "${", which would
 * start an expression.
 */
public class TaggedStringLiteral extends TaggedStringNode {

	private String text;

	public TaggedStringLiteral(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toTemplate() {
		return text;
	}

}
