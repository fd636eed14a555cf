package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * Evaluates a template: each tagged expression ("${name}") is replaced by the
 * value of the first of its resolvers that resolves it.
 * <p>
 * An expression that no resolver resolves fails the evaluation, or stays in
 * the result as written if expressions are kept.
 */
public class TaggedStringEvaluator implements IStringEvaluator {

	/**
	 * A template evaluator that asks the <code>resolvers</code> in turn.
	 */
	public static TaggedStringEvaluator decorate(IStringEvaluator[] resolvers) {
		return new TaggedStringEvaluator(resolvers);
	}

	private final IStringEvaluator[] resolvers;

	private boolean keepExpressions = false;

	protected TaggedStringEvaluator(IStringEvaluator[] resolvers) {
		this.resolvers = resolvers.clone();
	}

	/**
	 * The expanded template; a <code>null</code> template gives
	 * <code>null</code>.
	 */
	@Override
	public Object evaluate(String template, IArgs args) throws EvaluationException {
		if (template == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (TaggedStringNode node : new TaggedStringParser().parse(template)) {
				if (node instanceof TaggedStringExpression) {
					sb.append(resolve((TaggedStringExpression) node, args));
				} else {
					sb.append(node.toTemplate());
				}
			}
		} catch (IOException e) {
			throw new EvaluationException(e.getMessage(), e);
		}
		return sb.toString();
	}

	protected String resolve(TaggedStringExpression node, IArgs args) throws EvaluationException {
		for (IStringEvaluator resolver : resolvers) {
			Object value = resolver.evaluate(node.getExpression(), args);
			if (value != null) {
				return String.valueOf(value);
			}
		}
		if (keepExpressions) {
			return node.toTemplate();
		}
		throw new EvaluationException("can't resolve '" + node.getExpression() + "'");
	}

	/**
	 * Keep unresolved expressions as written instead of failing.
	 */
	public void setKeepExpressions(boolean keepExpressions) {
		this.keepExpressions = keepExpressions;
	}

}
