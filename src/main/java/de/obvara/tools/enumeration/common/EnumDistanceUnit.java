/*
 * Defines length units as enumeration items; each constant registers itself both in META and in
 * EnumUnit's list of all units, so EnumUnit.get can find it.
 */
package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import javax.measure.Unit;

import tec.units.ri.unit.MetricPrefix;
import tec.units.ri.unit.Units;

/**
 * Units of length.
 */
public class EnumDistanceUnit extends EnumUnit {

	public static final EnumMeta META = EnumItem.getMeta(EnumDistanceUnit.class);

	public static final EnumDistanceUnit CM = new EnumDistanceUnit("cm", MetricPrefix.CENTI(Units.METRE)); //$NON-NLS-1$

	protected EnumDistanceUnit(String id, Unit<?> unit) {
		super(id, unit);
	}

}
