package de.obvara.tools.enumeration;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A list of choices for a value, each wrapping an object with a label, for
 * example the entries of a combo box.
 * <p>
 * "Nullable" tells whether no choice is allowed, "extendable" whether values
 * outside the domain are allowed.
 * 
 * @param <T>
 *            The class of the objects.
 */
public class Domain<T> {

	private final List<DomainItem<T>> items = new ArrayList<>();

	private DomainItem<T> defaultItem;

	private boolean nullable;

	private boolean extendable;

	/**
	 * Add an item for <code>object</code>. If the domain has an item with an
	 * equal object already, that item is returned instead.
	 */
	public DomainItem<T> createItem(T object) {
		DomainItem<T> item = findItem(object);
		if (item == null) {
			item = new DomainItem<>(this, object);
			items.add(item);
		}
		return item;
	}

	private DomainItem<T> findItem(Object object) {
		for (DomainItem<T> item : items) {
			if (Objects.equals(item.getObject(), object)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The item whose object equals <code>object</code>; if there is none the
	 * default item or, without a default, the first item (null if the domain is
	 * empty).
	 */
	public DomainItem<T> findItemOrDefault(Object object) {
		DomainItem<T> item = findItem(object);
		if (item != null) {
			return item;
		}
		if (defaultItem == null && !items.isEmpty()) {
			return items.get(0);
		}
		return defaultItem;
	}

	/**
	 * A copy of the list of items.
	 */
	public List<DomainItem<T>> getItems() {
		return new ArrayList<>(items);
	}

	public boolean isExtendable() {
		return extendable;
	}

	public boolean isNullable() {
		return nullable;
	}

	void setDefault(DomainItem<T> item) {
		defaultItem = item;
	}

	public void setExtendable(boolean extendable) {
		this.extendable = extendable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * Sort the items by their labels.
	 */
	public void sort() {
		Collator collator = Collator.getInstance();
		items.sort(Comparator.comparing(DomainItem::getLabel, collator));
	}

}
