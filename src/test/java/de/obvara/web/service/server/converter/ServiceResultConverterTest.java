/*
 * Converts a java.util.Map through ConverterRegistry to SoapResult and checks the result is a
 * nested service Map. Keys become strings in their source order. Lists become maps keyed by index,
 * with null elements kept. An element that is already a service Map is kept as the same instance,
 * and an empty list becomes an empty Map.
 */
package de.obvara.web.service.server.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.web.service.common.Map;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The registered result converters turn lists and maps into SOAP result maps.
 */
class ServiceResultConverterTest {

	@Test
	void listsAndMapsBecomeResultMapsDeeply() throws Exception {
		// Already of the target type, so the conversion is expected to pass it through as the same
		// instance.
		Map done = new Map();
		java.util.Map<Object, Object> source = new LinkedHashMap<>();
		// The Integer key 7 turns up as the string "7". The null element is kept under key "1".
		source.put(7, Arrays.asList(done, null));
		source.put("empty", List.of());

		Map result = (Map) ConverterRegistry.get().convert(source, SoapResult.class);

		Map expectedList = new Map();
		expectedList.put("0", done);
		expectedList.put("1", null);
		// LinkedHashMap fixes the source order, and the result keeps it.
		assertEquals(List.of("7", "empty"), List.copyOf(result.keySet()));
		assertEquals(expectedList, result.get("7"));
		assertSame(done, ((Map) result.get("7")).get("0"));
		assertEquals(new Map(), result.get("empty"));
	}

}
