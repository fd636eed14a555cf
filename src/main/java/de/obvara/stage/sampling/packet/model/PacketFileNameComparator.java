/*
 * Compares names lexically with String.compareTo, so "10.tif" sorts before "2.tif".
 */
package de.obvara.stage.sampling.packet.model;

/**
 * Orders packet files by their name.
 */
public class PacketFileNameComparator extends PacketFileComparator {

	@Override
	public int compare(PacketFile file1, PacketFile file2) {
		// Case-sensitive comparison: "B.tif" sorts before "a.tif".
		return file1.getName().compareTo(file2.getName());
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketFileNameComparator.label"); //$NON-NLS-1$
	}

}
