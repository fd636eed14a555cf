package de.obvara.tools.converter;

/**
 * Converts a value of a source type to the target type.
 *
 * @param <S>
 *            the source type
 * @param <T>
 *            the target type
 */
public interface IConverter<S, T> {

	public T convert(S argument) throws ConversionException;

	/**
	 * The type of the values this converter accepts.
	 */
	public Class<?> getSourceType();

	/**
	 * The type this converter converts to.
	 */
	public Class<?> getTargetType();

}
