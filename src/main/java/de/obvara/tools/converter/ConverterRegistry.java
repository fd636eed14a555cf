package de.obvara.tools.converter;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the converter for a value and a target type. The converters are the
 * {@link IConverter} services found with the {@link ServiceLoader} (listed in
 * META-INF/services/de.obvara.tools.converter.IConverter).
 */
public class ConverterRegistry {

	private static final ConverterRegistry ACTIVE = new ConverterRegistry();

	public static ConverterRegistry get() {
		return ACTIVE;
	}

	private final List<IConverter<?, ?>> converters = new ArrayList<>();

	private ConverterRegistry() {
		for (IConverter<?, ?> converter : ServiceLoader.load(IConverter.class,
				ConverterRegistry.class.getClassLoader())) {
			converters.add(converter);
		}
	}

	/**
	 * Convert <code>value</code> to <code>targetType</code> with the first
	 * converter that accepts the value and converts to that type.
	 * <code>null</code>, values that already are of the target type and values
	 * no converter fits are returned as they are.
	 *
	 * @throws ConversionException
	 *             if the conversion fails
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object convert(Object value, Class<?> targetType) throws ConversionException {
		if (value == null || targetType.isInstance(value)) {
			return value;
		}
		for (IConverter converter : converters) {
			if (converter.getSourceType().isInstance(value)
					&& targetType.isAssignableFrom(converter.getTargetType())) {
				return converter.convert(value);
			}
		}
		return value;
	}

}
