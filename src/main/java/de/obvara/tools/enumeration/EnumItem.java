package de.obvara.tools.enumeration;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for typed enumeration items.
 * <p>
 * Each subclass defines its items as constants. An item registers itself in
 * the {@link EnumMeta} of its class on construction; the meta data gives
 * access to all items, to an item by id and to the default item.
 */
public class EnumItem {

	private static final Map<Class<?>, EnumMeta> METAS = new HashMap<>();

	/**
	 * The meta data of the items of class <code>type</code>, created on first
	 * use.
	 */
	public static EnumMeta getMeta(Class<? extends EnumItem> type) {
		synchronized (METAS) {
			return METAS.computeIfAbsent(type, key -> new EnumMeta());
		}
	}

	private final String id;

	protected EnumItem(String id) {
		this.id = id;
		getMeta(getClass()).add(this);
	}

	/**
	 * The id, unique within the items of a class.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Make this item the default of its class.
	 */
	public void setDefault() {
		getMeta(getClass()).setDefault(this);
	}

	@Override
	public String toString() {
		return id;
	}

}
