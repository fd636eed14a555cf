package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Comparator;

/**
 * Orders the files within a packet. Two comparators are equal when they have the same class.
 */
public abstract class PacketFileComparator implements Comparator<PacketFile>, IPresentationSupport {

	@Override
	public boolean equals(Object other) {
		return other != null && getClass().equals(other.getClass());
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return toString();
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

}
