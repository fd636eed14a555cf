/*
 * Shows a page document one page at a time, with pages as plain zero-based Integer indexes that
 * basicCreateViewerPage renders to an image on demand. All navigation goes through extractPage,
 * which returns null for any index outside 0 to page count minus 1. A document that is not a
 * PageDocument has a page count of 0, so every lookup yields null. The first page is selected
 * through the UI toolkit's invokeLater after start.
 */
package com.cabaret.trusted.viewer;

import com.cabaret.application.processor.interactive.PagedDocumentViewPartProcessor;

import de.obvara.document.model.IDocument;
import de.obvara.stage.sampling.virtualimage.PageDocumentType.PageDocument;
import de.obvara.stage.sampling.virtualimage.PageImage;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Shows the pages of a document as they are, one at a time. A document without pages that can be
 * shown has none.
 */
public class TrustedViewer extends PagedDocumentViewPartProcessor<IDocument, Object, PageImage, Integer> {

	public TrustedViewer(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected PageImage basicCreateViewerPage(Integer pageImpl) {
		// If rendering fails, a warning with the 1-based page number is logged and a PageImage
		// holding null is returned instead of an exception.
		BufferedImage image = null;
		try {
			image = ((PageDocument) getDocument()).renderPage(pageImpl);
		} catch (IOException e) {
			LogTools.getLogger(TrustedViewer.class).log(Level.WARN, "can't show page {} of {}", pageImpl + 1, //$NON-NLS-1$
					getDocument(), e);
		}
		return new PageImage(image);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		Toolkit.get().invokeLater(this::selectFirstPage);
	}

	@Override
	protected void basicStop() throws Exception {
		// The currentPage field is still null if no page was ever opened.
		if (currentPage != null) {
			currentPage.release();
		}
		super.basicStop();
	}

	@Override
	protected Integer extractFirstPage() {
		return extractPage(0);
	}

	@Override
	protected Integer extractLastPage() {
		// With 0 pages this asks for index -1, which extractPage maps to null.
		return extractPage(getPageCount() - 1);
	}

	@Override
	protected Integer extractNextPage() {
		return extractPage(currentPageIndex + 1);
	}

	@Override
	protected Integer extractPage(int pageIndex) {
		// Example: with 3 pages, index 2 gives 2, while 3 or -1 give null.
		return pageIndex >= 0 && pageIndex < getPageCount() ? pageIndex : null;
	}

	@Override
	protected Integer extractPreviousPage() {
		return extractPage(currentPageIndex - 1);
	}

	private int getPageCount() {
		return getDocument() instanceof PageDocument ? ((PageDocument) getDocument()).getPageCount() : 0;
	}

	@Override
	protected void triggerTypedPageClose() {
		currentPage.release();
	}

	@Override
	protected void updateDerivedPageAttributes(Integer page) {
		currentPageIndex = page;
		currentPageCount = getPageCount();
		// The page box spans the rendered page's width and height from the origin 0,0.
		currentPageBox = new Rectangle2D.Double(0, 0, currentPage.getWidth(), currentPage.getHeight());
	}

}
