package de.obvara.stage.sampling.packet.model;

/**
 * Orders packets by the modification time of their base file, the oldest first.
 */
public class PacketModifiedComparator extends PacketComparator {

	@Override
	public int compare(IPacket packet1, IPacket packet2) {
		return Long.compare(packet1.getBaseFile().lastModified(), packet2.getBaseFile().lastModified());
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketModifiedComparator.label"); //$NON-NLS-1$
	}

}
