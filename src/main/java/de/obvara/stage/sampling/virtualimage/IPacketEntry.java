package de.obvara.stage.sampling.virtualimage;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A page of the packet viewer: one of the sample pages of a packet, shown as an image.
 */
public interface IPacketEntry {

	/**
	 * The page as an image.
	 */
	public BufferedImage createImage() throws IOException;

	/**
	 * The index of the page among the sample pages of the packet, starting at 0.
	 */
	public int getIndex();

}
