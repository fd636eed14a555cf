/*
 * The page renderer of the sampling station: the image and PDF document types. Images are read
 * with ImageIO (each frame a page), PDF pages are rendered with PDFBox.
 */
package de.obvara.stage.sampling.virtualimage;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.model.IPagedDocument;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * The document type of images and PDF files, whose documents are {@link PageDocument}s.
 */
public class PageDocumentType implements IDocumentType {

	/**
	 * An image or PDF document; its pages can be rendered as images.
	 */
	public static class PageDocument extends CommonDocument implements IPagedDocument {

		private final int pageCount;

		protected PageDocument(PageDocumentType type, ILocator locator) throws IOException {
			super(type, locator, null);
			if (isPdf(locator)) {
				try (PDDocument pdf = loadPdf(locator)) {
					pageCount = pdf.getNumberOfPages();
				}
			} else {
				try (ImageInputStream in = openImage(locator)) {
					ImageReader reader = createReader(in);
					try {
						pageCount = reader.getNumImages(true);
					} finally {
						reader.dispose();
					}
				}
			}
		}

		@Override
		public int getPageCount() {
			return pageCount;
		}

		/**
		 * The page <code>index</code> (from 0) as an image; PDF pages are rendered with 150 dpi.
		 */
		public BufferedImage renderPage(int index) throws IOException {
			if (index < 0 || index >= pageCount) {
				throw new IOException("no page " + (index + 1) + " in " + this); //$NON-NLS-1$
			}
			if (isPdf(getLocator())) {
				try (PDDocument pdf = loadPdf(getLocator())) {
					return new PDFRenderer(pdf).renderImageWithDPI(index, 150);
				}
			}
			try (ImageInputStream in = openImage(getLocator())) {
				ImageReader reader = createReader(in);
				try {
					return reader.read(index);
				} finally {
					reader.dispose();
				}
			}
		}

	}

	private static ImageReader createReader(ImageInputStream in) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		if (!readers.hasNext()) {
			throw new IOException("unknown image format"); //$NON-NLS-1$
		}
		ImageReader reader = readers.next();
		reader.setInput(in);
		return reader;
	}

	private static boolean isPdf(ILocator locator) {
		return "pdf".equalsIgnoreCase(FileTools.getExtension(locator.getLocalName())); //$NON-NLS-1$
	}

	private static PDDocument loadPdf(ILocator locator) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			return Loader.loadPDF(in.readAllBytes());
		}
	}

	private static ImageInputStream openImage(ILocator locator) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			return ImageIO.createImageInputStream(new ByteArrayInputStream(in.readAllBytes()));
		}
	}

	/**
	 * A PDF file or an image file of a format ImageIO reads, told by the file name extension.
	 */
	@Override
	public boolean accepts(ILocator locator) {
		String extension = FileTools.getExtension(locator.getLocalName());
		return isPdf(locator) || (!extension.isEmpty() && ImageIO.getImageReadersBySuffix(extension).hasNext());
	}

	@Override
	public IDocument createDocument(ILocator locator, Object impl, IArgs args) throws IOException {
		return new PageDocument(this, locator);
	}

	@Override
	public String getId() {
		return PageDocumentType.class.getName();
	}

}
