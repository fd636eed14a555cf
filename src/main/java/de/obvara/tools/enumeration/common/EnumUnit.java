package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.measure.Unit;

/**
 * An enumeration item standing for a unit of measurement. Subclasses group
 * the units of one quantity.
 */
public class EnumUnit extends EnumItem {

	/**
	 * All items of this class and its subclasses.
	 */
	private static final List<EnumUnit> UNITS = new CopyOnWriteArrayList<>();

	/**
	 * The item for <code>unit</code> or null if there is none.
	 */
	public static EnumUnit get(Unit<?> unit) {
		// loads the subclasses with predefined units, so their items are registered
		EnumDistanceUnit.META.getClass();
		for (EnumUnit item : UNITS) {
			if (item.getUnit().equals(unit)) {
				return item;
			}
		}
		return null;
	}

	private final Unit<?> unit;

	protected EnumUnit(String id, Unit<?> unit) {
		super(id);
		this.unit = unit;
		UNITS.add(this);
	}

	public Unit<?> getUnit() {
		return unit;
	}

}
