/*
 * Turns a list into a service Map keyed by position, converting each element to SoapResult through
 * the shared ConverterRegistry.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.web.service.common.Map;

import java.util.List;

public class ServiceResultFromListConverter implements IConverter<List<?>, Map> {

	@Override
	public Map convert(List<?> argument) throws ConversionException {
		int index = 0;
		Map result = new Map();
		// Keys follow iteration order, so [a, b] gives "0" and "1"; an empty list gives an empty
		// Map.
		for (Object object : argument) {
			result.put(String.valueOf(index),
					ConverterRegistry.get().convert(object, SoapResult.class));
			index++;
		}
		return result;
	}

	public Class<?> getSourceType() {
		return List.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}
}
