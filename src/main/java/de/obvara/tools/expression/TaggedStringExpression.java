package de.obvara.tools.expression;

/**
 * A tagged expression in a template, written as "${expression}".
 */
public class TaggedStringExpression extends TaggedStringNode {

	/** the start of an expression tag */
	static final String START = "${";

	/** the end of an expression tag */
	static final String END = "}";

	private String expression;

	public TaggedStringExpression(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toTemplate() {
		return START + expression + END;
	}

}
