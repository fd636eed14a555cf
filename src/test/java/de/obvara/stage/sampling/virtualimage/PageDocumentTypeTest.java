/*
 * Checks PageDocumentType on a two-frame TIFF, a three-page PDF, file extensions and a broken PDF.
 * It then checks how PacketEntry picks the viewer's pages from a packet. Without samples, position
 * 0 shows the first file's first page; once a sample exists, it shows that sample's page. The TIFF
 * is written with ImageIO and the PDF made by the fixture; the packet is built in memory after
 * configuring the fixture.
 */
package de.obvara.stage.sampling.virtualimage;

import static de.obvara.stage.sampling.SamplingFixture.pdf;
import static de.obvara.stage.sampling.SamplingFixture.png;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;
import de.obvara.stage.sampling.packet.model.PacketSample;
import de.obvara.stage.sampling.virtualimage.PageDocumentType.PageDocument;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pages of images (each frame a page) and PDF files, and the pages of the packet viewer.
 */
class PageDocumentTypeTest {

	@Test
	void imagesAndPdfFilesArePagedDocuments(@TempDir File root) throws Exception {
		PageDocumentType type = new PageDocumentType();
		File tiff = new File(root, "two.tif");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			// The frames differ in size, 10x20 and 30x40, so the rendered width shows which frame
			// was read.
			writer.writeToSequence(new IIOImage(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.writeToSequence(new IIOImage(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}
		PageDocument document = (PageDocument) type.createDocument(new FileLocator(tiff), null, null);
		assertEquals(2, document.getPageCount());
		// Frames count from 0, so page 1 is the 30-pixel-wide frame.
		assertEquals(30, document.renderPage(1).getWidth());
		// Index 2 is past the last frame and throws IOException.
		assertThrows(IOException.class, () -> document.renderPage(2));

		PageDocument pdf = (PageDocument) type.createDocument(new FileLocator(pdf(new File(root, "b.pdf"), 3)), null,
				null);
		assertEquals(3, pdf.getPageCount());
		// a letter page (8.5 inch) at 150 dpi
		assertEquals(1275, pdf.renderPage(2).getWidth());

		// Extensions match regardless of case.
		assertTrue(type.accepts(new FileLocator(new File(root, "x.PNG"))));
		assertFalse(type.accepts(new FileLocator(new File(root, "x.txt"))));
		File bad = new File(root, "bad.pdf");
		FileTools.write(bad, "no PDF");
		// A file with a .pdf name but other content fails when the document is created.
		assertThrows(IOException.class, () -> type.createDocument(new FileLocator(bad), null, null));
	}

	@Test
	void theViewerShowsTheSamplesOrTheFirstPage(@TempDir File root) throws Exception {
		SamplingFixture.configure(root, DirPacketImplementation.class);
		Packet packet = new Packet(null, root);
		PacketFile file = new PacketFile(packet, pdf(new File(root, "b.pdf"), 2), "b.pdf");
		packet.addPacketFile(file);
		packet.addPacketFile(new PacketFile(packet, png(new File(root, "a.png")), "a.png"));
		// b.pdf is added first. Without samples, position 0 is a plain entry for its first page.
		IPacketEntry first = PacketEntry.createPacketEntry(packet, 0);
		assertFalse(first instanceof PacketEntry);
		// A letter page is 612 points wide, at 72 points per inch; at 150 dpi that gives 612 * 150
		// / 72 = 1275 pixels.
		assertEquals(612 * 150 / 72, first.createImage().getWidth());
		// Only one entry exists without samples, though the packet has two files.
		assertNull(PacketEntry.createPacketEntry(packet, 1));

		// Index 1 is the PDF's second page.
		file.addSample(new PacketSample(file, 1));
		PacketEntry entry = (PacketEntry) PacketEntry.createPacketEntry(packet, 0);
		assertEquals(1, entry.getSample().getIndex());
		// The second page is a letter page too, so it also renders 1275 pixels wide.
		assertEquals(1275, entry.createImage().getWidth());
		assertNull(PacketEntry.createPacketEntry(packet, 1));
		// Rendering the pages did not mark the file defective.
		assertNull(file.getAttribute(IPacketFile.ATTR_DEFECTIVE));
	}
}
