package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves only the expressions tagged with a filter: "filter:name" is
 * resolved as "name" by the delegate, all other expressions are left
 * unresolved.
 */
public class FilterResolver implements IStringEvaluator {

	private final String prefix;

	private final IStringEvaluator delegate;

	public FilterResolver(String filter, IStringEvaluator delegate) {
		this.prefix = filter + ":";
		this.delegate = delegate;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (!expression.startsWith(prefix)) {
			return null;
		}
		return delegate.evaluate(expression.substring(prefix.length()), args);
	}

}
