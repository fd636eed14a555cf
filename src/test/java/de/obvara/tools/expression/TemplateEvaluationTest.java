/*
 * Checks how "${...}" tags in a string are replaced, either by an evaluator built with
 * TaggedStringEvaluator.decorate over an array of resolvers or by the shared TemplateEvaluator.
 * Each test builds its own values, and the system property set in the first test is cleared in a
 * finally block so that it cannot leak into other tests.
 */
package de.obvara.tools.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.Args;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Templates with tagged expressions, resolved from a map and the common
 * expression evaluator.
 */
class TemplateEvaluationTest {

	@Test
	void mapValuesAndPathsAreResolved() throws Exception {
		MapResolver resolver = new MapResolver(true);
		resolver.put("name", "Packet 1");
		resolver.put("info", Map.of("Reason", "approved"));
		// The map resolves "name" and the dotted path "info.Reason" into the nested map;
		// "template.test.dir" is not in the map, so the expected "/data" has to come from the
		// system property through ExpressionEvaluator.
		IStringEvaluator evaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { resolver, ExpressionEvaluator.get() });
		System.setProperty("template.test.dir", "/data");
		try {
			assertEquals("Packet 1 approved in /data/scan",
					evaluator.evaluate("${name} ${info.Reason} in ${template.test.dir}/scan", Args.create()));
		} finally {
			System.clearProperty("template.test.dir");
		}
	}

	@Test
	void templateEvaluatorResolvesArgsAndFailsOnUnknownNames() throws Exception {
		Args args = Args.create();
		args.put("profile", "default");
		assertEquals("scan/default/input", TemplateEvaluator.get().evaluate("scan/${profile}/input", args));
		// A template without tags comes back unchanged, while an unresolved name must throw
		// EvaluationException rather than stay in the text.
		assertEquals("scan/input", TemplateEvaluator.get().evaluate("scan/input", args));
		assertThrows(EvaluationException.class,
				() -> TemplateEvaluator.get().evaluate("scan/${no.such.name}", args));
	}

	@Test
	void filteredExpressionsAreResolvedOthersKept() throws Exception {
		MapResolver values = new MapResolver(false);
		values.put("user", "alice");
		TaggedStringEvaluator evaluator = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { new FilterResolver("client", values) });
		// With kept expressions, "${server:user}" does not match the "client" filter and stays
		// verbatim, while "${client:user}" becomes "alice"; null Args are enough here.
		evaluator.setKeepExpressions(true);
		assertEquals("alice ${server:user}", evaluator.evaluate("${client:user} ${server:user}", null));
	}

}
