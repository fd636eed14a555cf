package de.obvara.tools.enumeration;

import java.util.ArrayList;
import java.util.List;

/**
 * The meta data of one {@link EnumItem} class: its items in the order of
 * creation and its default item.
 */
public class EnumMeta {

	private final List<EnumItem> items = new ArrayList<>();

	private EnumItem defaultItem;

	protected EnumMeta() {
	}

	synchronized void add(EnumItem item) {
		items.add(item);
	}

	/**
	 * The item marked as default or, if there is none, the first item (null
	 * if there are no items).
	 */
	public synchronized EnumItem getDefault() {
		if (defaultItem == null && !items.isEmpty()) {
			return items.get(0);
		}
		return defaultItem;
	}

	/**
	 * The item with <code>id</code> or null.
	 */
	public synchronized EnumItem getItem(String id) {
		for (EnumItem item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A copy of the list of items in the order of their creation.
	 */
	public synchronized List<EnumItem> getItems() {
		return new ArrayList<>(items);
	}

	synchronized void setDefault(EnumItem item) {
		defaultItem = item;
	}

}
