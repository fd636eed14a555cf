package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Evaluates a string. A resolver evaluates an expression (a name like
 * "info.Name") to its value; a template evaluator evaluates a template with
 * tagged expressions to the expanded text.
 */
public interface IStringEvaluator {

	/**
	 * Evaluate <code>expression</code>.
	 *
	 * @param expression
	 *            the string to evaluate
	 * @param args
	 *            the arguments of the evaluation, may be <code>null</code>
	 * @return the value, or <code>null</code> if this evaluator can't resolve
	 *         the expression
	 */
	public Object evaluate(String expression, IArgs args) throws EvaluationException;

}
