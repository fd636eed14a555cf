package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Comparator;

/**
 * A {@link PacketComparator} allows to sort packets according to logic other
 * than their name.
 */
public abstract class PacketComparator implements Comparator<IPacket>,
		IPresentationSupport {

	/**
	 * Two comparators are equal when they have the same class, so a subclass must not keep state
	 * that changes the ordering.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		return getClass().equals(other.getClass());
	}

	/**
	 * getDescription, getTip and getLabel fall through to toString(), so overriding toString
	 * changes all three.
	 */
	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return toString();
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * Kept consistent with equals, which compares only the class.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

}
