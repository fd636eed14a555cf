/*
 * Lexical, case-sensitive ordering via String.compareTo, so "p10" comes before "p2".
 */
package de.obvara.stage.sampling.packet.model;

/**
 * Orders packets by their name.
 */
public class PacketNameComparator extends PacketComparator {

	@Override
	public int compare(IPacket packet1, IPacket packet2) {
		return packet1.getName().compareTo(packet2.getName());
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketNameComparator.label"); //$NON-NLS-1$
	}

}
