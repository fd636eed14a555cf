package de.obvara.tools.enumeration;

/**
 * An entry of a {@link Domain}: an object and the label shown for it.
 * 
 * @param <T>
 *            The class of the object.
 */
public class DomainItem<T> {

	private final Domain<T> domain;

	private final T object;

	private String label;

	protected DomainItem(Domain<T> domain, T object) {
		this.domain = domain;
		this.object = object;
	}

	/**
	 * The label set or, if none is set, the string value of the object.
	 */
	public String getLabel() {
		if (label == null) {
			return String.valueOf(object);
		}
		return label;
	}

	public T getObject() {
		return object;
	}

	/**
	 * Make this item the default of its domain.
	 */
	public void setDefault() {
		domain.setDefault(this);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
