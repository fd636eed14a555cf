package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * The common resolver for a name: the argument of that name, else the system
 * property, else the environment variable.
 */
public class ExpressionEvaluator implements IStringEvaluator {

	private static final ExpressionEvaluator ACTIVE = new ExpressionEvaluator();

	public static ExpressionEvaluator get() {
		return ACTIVE;
	}

	private ExpressionEvaluator() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		Object result = null;
		if (args != null) {
			result = args.get(expression);
		}
		if (result == null) {
			result = System.getProperty(expression);
		}
		if (result == null) {
			result = System.getenv(expression);
		}
		return result;
	}

}
