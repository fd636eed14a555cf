package de.obvara.tools.expression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a template into its literal and expression nodes. An expression is
 * tagged as "${expression}"; expressions don't nest.
 */
public class TaggedStringParser {

	/**
	 * Parse <code>template</code>. "a ${b} c" gives the literal "a ", the
	 * expression "b" and the literal " c".
	 *
	 * @throws IOException
	 *             if an expression tag is not closed
	 */
	public List<TaggedStringNode> parse(String template) throws IOException {
		List<TaggedStringNode> result = new ArrayList<>();
		int position = 0;
		while (position < template.length()) {
			int start = template.indexOf(TaggedStringExpression.START, position);
			if (start < 0) {
				result.add(new TaggedStringLiteral(template.substring(position)));
				break;
			}
			if (start > position) {
				result.add(new TaggedStringLiteral(template.substring(position, start)));
			}
			int expressionStart = start + TaggedStringExpression.START.length();
			int end = template.indexOf(TaggedStringExpression.END, expressionStart);
			if (end < 0) {
				throw new IOException("expression at " + start + " not closed in '" + template + "'");
			}
			result.add(new TaggedStringExpression(template.substring(expressionStart, end)));
			position = end + TaggedStringExpression.END.length();
		}
		return result;
	}

}
