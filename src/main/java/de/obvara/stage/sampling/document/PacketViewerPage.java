package de.obvara.stage.sampling.document;

import de.obvara.stage.sampling.virtualimage.IPacketEntry;
import de.obvara.stage.sampling.virtualimage.PageImage;
import de.obvara.tools.yalf.api.Level;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A page of the {@link PacketViewer}: the image of a sample page.
 */
public class PacketViewerPage extends PageImage {

	private static BufferedImage createImage(IPacketEntry entry) {
		try {
			return entry.createImage();
		} catch (IOException | RuntimeException e) {
			PACKAGE.Log.log(Level.WARN, "can't show sample page {} ({})", entry.getIndex() + 1, e.getMessage(), e); //$NON-NLS-1$
			return null;
		}
	}

	private final IPacketEntry entry;

	public PacketViewerPage(PacketViewer viewer, IPacketEntry entry) {
		super(createImage(entry));
		this.entry = entry;
	}

	public IPacketEntry getImpl() {
		return entry;
	}

	/**
	 * The index of the page among the sample pages of the packet.
	 */
	public int getIndex() {
		return entry.getIndex();
	}

}
