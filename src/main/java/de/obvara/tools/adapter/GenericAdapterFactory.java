package de.obvara.tools.adapter;

/**
 * An adapter factory that hands out one fixed adapter object for all instances of a source class
 * (and its subclasses).
 */
public class GenericAdapterFactory {

	private final Class<?> sourceClass;

	private final Class<?> adapterType;

	private final Object adapter;

	/**
	 * @param sourceClass
	 *            the class of the objects to be adapted
	 * @param adapterType
	 *            the type the adapter provides
	 * @param adapter
	 *            the adapter, an instance of adapterType
	 */
	public GenericAdapterFactory(Class<?> sourceClass, Class<?> adapterType, Object adapter) {
		if (!adapterType.isInstance(adapter)) {
			throw new IllegalArgumentException("adapter is not a " + adapterType.getName());
		}
		this.sourceClass = sourceClass;
		this.adapterType = adapterType;
		this.adapter = adapter;
	}

	/**
	 * The adapter if it can serve type, else null.
	 */
	protected Object getAdapter(Object object, Class<?> type) {
		if (type.isAssignableFrom(adapterType)) {
			return adapter;
		}
		return null;
	}

	protected Class<?> getSourceClass() {
		return sourceClass;
	}

	/**
	 * Make this factory known to {@link AdapterTools#getAdapter(Object, Class, Object)}.
	 */
	public void register() {
		AdapterTools.registerAdapterFactory(this);
	}

}
