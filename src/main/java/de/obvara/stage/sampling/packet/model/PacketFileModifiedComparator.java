package de.obvara.stage.sampling.packet.model;

/**
 * Orders packet files by the modification time of their base file, the oldest first.
 */
public class PacketFileModifiedComparator extends PacketFileComparator {

	@Override
	public int compare(PacketFile file1, PacketFile file2) {
		return Long.compare(file1.getLastModified(), file2.getLastModified());
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketFileModifiedComparator.label"); //$NON-NLS-1$
	}

}
