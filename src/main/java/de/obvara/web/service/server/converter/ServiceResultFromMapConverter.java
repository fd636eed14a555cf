/*
 * Turns a java.util.Map into a service Map, turning each key into a string and converting each
 * value to SoapResult through the shared ConverterRegistry.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.util.Map;

public class ServiceResultFromMapConverter
		implements IConverter<Map<?, ?>, de.obvara.web.service.common.Map> {

	@Override
	public de.obvara.web.service.common.Map convert(Map<?, ?> argument)
			throws ConversionException {
		de.obvara.web.service.common.Map result = new de.obvara.web.service.common.Map();
		for (Map.Entry<?, ?> entry : argument.entrySet()) {
			// String.valueOf makes a null key "null", and keys with equal strings, such as 1 and
			// "1", land on the same entry.
			result.put(String.valueOf(entry.getKey()), ConverterRegistry.get()
					.convert(entry.getValue(), SoapResult.class));
		}
		return result;
	}

	public Class<?> getSourceType() {
		return Map.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}
}
