package de.obvara.stage.sampling.packet.model;

/**
 * Orders packet files by their name, comparing the numbers in it by value: "2.tif" comes before
 * "10.tif".
 */
public class PacketFileNumberingComparator extends PacketFileComparator {

	@Override
	public int compare(PacketFile file1, PacketFile file2) {
		return PacketNumberingComparator.getNumberingKey(file1.getName())
				.compareTo(PacketNumberingComparator.getNumberingKey(file2.getName()));
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketFileNumberingComparator.label"); //$NON-NLS-1$
	}

}
