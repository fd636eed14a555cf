package de.obvara.tools.expression;

/**
 * The common template evaluator: tagged expressions are resolved by the
 * {@link ExpressionEvaluator} (arguments, system properties, environment
 * variables), e.g. "${user.home}/scan".
 */
public class TemplateEvaluator extends TaggedStringEvaluator {

	private static final TemplateEvaluator ACTIVE = new TemplateEvaluator();

	public static TemplateEvaluator get() {
		return ACTIVE;
	}

	private TemplateEvaluator() {
		super(new IStringEvaluator[] { ExpressionEvaluator.get() });
	}

}
