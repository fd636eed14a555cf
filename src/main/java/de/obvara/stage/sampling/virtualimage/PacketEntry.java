package de.obvara.stage.sampling.virtualimage;

import de.obvara.document.model.IDocument;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.IPacketSample;
import de.obvara.stage.sampling.virtualimage.PageDocumentType.PageDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * A sample page of a packet: the page of the sample's file (the work file) as an image.
 */
public class PacketEntry implements IPacketEntry {

	/**
	 * The entry of the sample <code>index</code> (from 0) of all samples of <code>packet</code>. A
	 * packet without samples has one page, the first page of its first file, which is no sample.
	 *
	 * @return The entry, or null if there is none
	 */
	public static IPacketEntry createPacketEntry(IPacket packet, int index) {
		List<IPacketSample> samples = packet.getTotalSamples();
		if (index >= 0 && index < samples.size()) {
			return new PacketEntry(samples.get(index), index);
		}
		if (index == 0 && samples.isEmpty() && !packet.getPacketFiles().isEmpty()) {
			IPacketFile file = packet.getPacketFiles().get(0);
			return new IPacketEntry() {

				@Override
				public BufferedImage createImage() throws IOException {
					return renderPage(file, 0);
				}

				@Override
				public int getIndex() {
					return 0;
				}
			};
		}
		return null;
	}

	/**
	 * The page <code>page</code> of the work file of <code>file</code> as an image.
	 */
	protected static BufferedImage renderPage(IPacketFile file, int page) throws IOException {
		IDocument document = file.createDocument(true);
		try {
			if (!(document instanceof PageDocument)) {
				throw new IOException("no pages to show in " + document); //$NON-NLS-1$
			}
			return ((PageDocument) document).renderPage(page);
		} finally {
			document.release(null);
		}
	}

	private final IPacketSample sample;

	private final int index;

	protected PacketEntry(IPacketSample sample, int index) {
		super();
		this.sample = sample;
		this.index = index;
	}

	@Override
	public BufferedImage createImage() throws IOException {
		return renderPage(sample.getPacketFile(), sample.getIndex());
	}

	@Override
	public int getIndex() {
		return index;
	}

	public IPacketSample getSample() {
		return sample;
	}

}
