package com.cabaret.application.processor.interactive;

import com.cabaret.application.processor.ViewPartProcessor;
import com.cabaret.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.location.Location;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.paint.IRepaintClient;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.viewer.model.EnumZoom;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A viewer that shows a paged document one page at a time, in a scrolled canvas painted by a
 * {@link Repainter}.
 * <p>
 * Subclasses tell the pages: the extract methods give the page (its impl) to go to, null if there
 * is none; {@link #basicCreateViewerPage(Object)} makes the viewer page that paints it, and
 * {@link #updateDerivedPageAttributes(Object)} sets the derived attributes of the new current page
 * ({@link #currentPageIndex}, {@link #currentPageCount} and {@link #currentPageBox}, by which the
 * page is laid out). Before the current page is replaced {@link #triggerTypedPageClose()} is
 * called; afterwards an attribute change event of {@link #ATTR_CURRENTPAGE} tells the listeners.
 * The keys Page Down, Page Up, Home and End go to the next, previous, first and last page.
 * <p>
 * The page is shown enlarged by the scale, which follows the zoom: it fits the page or its width
 * into the view, or it is the scale set with {@link #setScale(double)} (zoom "custom").
 * 
 * @param <D>
 *            The type of the document
 * @param <I>
 *            The type of the document's impl
 * @param <P>
 *            The type of the viewer pages
 * @param <E>
 *            The type of the pages (their impl)
 */
public abstract class PagedDocumentViewPartProcessor<D extends IDocument, I, P extends IViewerPage, E>
		extends ViewPartProcessor implements IViewer {

	/**
	 * The attribute of the change event sent when another page became the current page.
	 */
	public static final Attribute ATTR_CURRENTPAGE = new Attribute("currentPage"); //$NON-NLS-1$

	private static final ILogger Log = LogTools.getLogger(PagedDocumentViewPartProcessor.class);

	/**
	 * The composite that holds the view; null before the component is created.
	 */
	protected Composite root;

	/**
	 * The page shown, or null.
	 */
	protected volatile P currentPage;

	/**
	 * The index of the current page (-1 if there is none).
	 */
	protected int currentPageIndex = -1;

	/**
	 * The number of pages.
	 */
	protected int currentPageCount;

	/**
	 * The bounds of the current page at scale 1, in pixels.
	 */
	protected Rectangle2D currentPageBox;

	/**
	 * The unit of lengths shown to the user.
	 */
	protected EnumDistanceUnit rasterUnit = EnumDistanceUnit.CM;

	private final D document;

	private Location<E> location;

	private EdgetCanvas canvas;

	private Repainter repainter;

	/**
	 * Counts the changes of the view (page, scale) for the repaint tasks.
	 */
	private int generation;

	private volatile double scale = 1;

	private EnumZoom zoom = EnumZoom.FitPage;

	private final IRepaintClient repaintClient = new IRepaintClient() {

		@Override
		public RepaintTask<?> createRepaintTask(Repainter repainter, Event event) {
			return basicCreateRepaintTask(repainter, event, 0, generation);
		}

		@Override
		public void repaintCancelled(RepaintTask<?> task) {
			// a newer task paints
		}

		@Override
		public void repaintError(RepaintTask<?> task, Throwable e) {
			Log.log(Level.WARN, "painting page of {} failed", document, e); //$NON-NLS-1$
		}

		@Override
		public void repaintFinished(RepaintTask<?> task) {
			// the repainter shows the result
		}
	};

	protected PagedDocumentViewPartProcessor(IFactory<?> factory, D document) {
		super(factory);
		this.document = document;
	}

	/**
	 * The component of the view: the root composite.
	 */
	protected IComponent basicCreateComponent() {
		return new SWTComponent(root);
	}

	protected Location<E> basicCreateLocation() {
		return new Location<E>(this) {
		};
	}

	/**
	 * The task for a paint <code>event</code> of the canvas.
	 */
	protected RepaintTask<P> basicCreateRepaintTask(Repainter repainter, Event event, int imageType,
			int generation) {
		return new RepaintTask<P>(repainter, event, imageType, generation);
	}

	/**
	 * The viewer page that shows the page <code>pageImpl</code>.
	 */
	protected abstract P basicCreateViewerPage(E pageImpl);

	/**
	 * Take <code>scale</code> and show the page with it.
	 */
	protected void basicSetScale(double scale) {
		this.scale = scale;
		updateCanvas(false);
	}

	/**
	 * The viewer holds a reference of its document while it is started.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		document.acquire();
	}

	@Override
	protected void basicStop() throws Exception {
		document.release(this);
		super.basicStop();
	}

	@Override
	public void createComponent(IComponent parent) {
		root = new Composite((Composite) parent.getImpl(), SWT.NONE);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		root.setLayout(new FillLayout());
		canvas = new EdgetCanvas(root, SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_BACKGROUND);
		canvas.addListener(Repainter.EVT_REPAINTFAST, this::onPaintPage);
		canvas.addListener(Repainter.EVT_REPAINTSLOW, this::onPaintPage);
		canvas.addListener(SWT.Resize, event -> onResize());
		canvas.addListener(SWT.KeyDown, this::onKey);
		canvas.addListener(SWT.MouseDown, event -> canvas.setFocus());
		canvas.getHorizontalBar().addListener(SWT.Selection, event -> canvas.redraw());
		canvas.getVerticalBar().addListener(SWT.Selection, event -> canvas.redraw());
		repainter = new Repainter(canvas, repaintClient);
		setComponent(basicCreateComponent());
		updateCanvas(true);
	}

	protected abstract E extractFirstPage();

	protected abstract E extractLastPage();

	/**
	 * The page after the current page, or null.
	 */
	protected abstract E extractNextPage();

	protected abstract E extractPage(int pageIndex);

	/**
	 * The page before the current page, or null.
	 */
	protected abstract E extractPreviousPage();

	/**
	 * If a zoom other than "custom" is set, compute the scale that fits the current page into the
	 * view.
	 */
	private void applyZoom() {
		if (zoom == EnumZoom.Custom || canvas == null || canvas.isDisposed() || currentPageBox == null
				|| currentPageBox.isEmpty()) {
			return;
		}
		Rectangle client = canvas.getClientArea();
		if (client.width <= 0 || client.height <= 0) {
			return;
		}
		double fit = client.width / currentPageBox.getWidth();
		if (zoom == EnumZoom.FitPage) {
			fit = Math.min(fit, client.height / currentPageBox.getHeight());
		}
		if (fit != scale) {
			basicSetScale(fit);
		}
	}

	/**
	 * The current page, or null.
	 */
	public P getCurrentPage() {
		return currentPage;
	}

	@Override
	public D getDocument() {
		return document;
	}

	/**
	 * The local name of the document's resource.
	 */
	@Override
	public String getLabel() {
		if (document.getLocator() == null) {
			return super.getLabel();
		}
		return document.getLocator().getLocalName();
	}

	/**
	 * Where the viewer is in the document (the current page).
	 */
	public synchronized Location<E> getLocation() {
		if (location == null) {
			location = basicCreateLocation();
		}
		return location;
	}

	/**
	 * The preferences of this kind of viewer.
	 */
	public IPreferences getPreferences() {
		return PreferencesFactory.get().getRoot().node(getClass().getName());
	}

	public double getScale() {
		return scale;
	}

	public EnumZoom getZoom() {
		return zoom;
	}

	private void onKey(Event event) {
		switch (event.keyCode) {
		case SWT.PAGE_DOWN:
			selectNextPage();
			break;
		case SWT.PAGE_UP:
			selectPreviousPage();
			break;
		case SWT.HOME:
			selectFirstPage();
			break;
		case SWT.END:
			selectLastPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Paint the current page into the image of a repaint task (event data), whose origin is the
	 * scroll position.
	 */
	private void onPaintPage(Event event) {
		P page = currentPage;
		if (page == null) {
			return;
		}
		RepaintTask<?> task = (RepaintTask<?>) event.data;
		Transform transform = new Transform(event.gc.getDevice());
		try {
			transform.translate(-task.x, -task.y);
			event.gc.setTransform(transform);
			page.paint(event.gc, scale);
		} finally {
			event.gc.setTransform(null);
			transform.dispose();
		}
	}

	private void onResize() {
		updateScrollBars();
		applyZoom();
	}

	/**
	 * Run <code>runnable</code> on the UI thread once the view exists, else at once.
	 */
	private void runInUI(Runnable runnable) {
		if (canvas == null || canvas.isDisposed() || Display.getCurrent() != null) {
			runnable.run();
		} else {
			canvas.getDisplay().syncExec(runnable);
		}
	}

	public void selectFirstPage() {
		runInUI(() -> showPage(extractFirstPage()));
	}

	public void selectLastPage() {
		runInUI(() -> showPage(extractLastPage()));
	}

	public void selectNextPage() {
		runInUI(() -> showPage(extractNextPage()));
	}

	public void selectPage(int pageIndex) {
		runInUI(() -> showPage(extractPage(pageIndex)));
	}

	public void selectPreviousPage() {
		runInUI(() -> showPage(extractPreviousPage()));
	}

	/**
	 * Show <code>scale</code> as it is (zoom "custom").
	 */
	public void setScale(double scale) {
		runInUI(() -> {
			zoom = EnumZoom.Custom;
			basicSetScale(scale);
		});
	}

	/**
	 * Take <code>zoom</code>; the scale follows it when the page or the view size changes.
	 */
	public void setZoom(EnumZoom zoom) {
		runInUI(() -> {
			this.zoom = zoom;
			if (zoom == EnumZoom.Custom) {
				basicSetScale(scale);
			} else {
				applyZoom();
			}
		});
	}

	/**
	 * Make <code>pageImpl</code> the current page; nothing if it is null.
	 */
	private void showPage(E pageImpl) {
		if (pageImpl == null) {
			return;
		}
		P oldPage = currentPage;
		if (oldPage != null) {
			triggerTypedPageClose();
		}
		currentPage = basicCreateViewerPage(pageImpl);
		getLocation().setPage(pageImpl);
		updateDerivedPageAttributes(pageImpl);
		triggerChanged(ATTR_CURRENTPAGE, oldPage, currentPage);
		applyZoom();
		updateCanvas(true);
	}

	/**
	 * Called before the current page is replaced by another.
	 */
	protected void triggerTypedPageClose() {
	}

	/**
	 * Lay out the current page with the scale and paint it again.
	 */
	private void updateCanvas(boolean scrollToTop) {
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		if (Display.getCurrent() == null) {
			canvas.getDisplay().asyncExec(() -> updateCanvas(scrollToTop));
			return;
		}
		generation++;
		if (scrollToTop) {
			canvas.getHorizontalBar().setSelection(0);
			canvas.getVerticalBar().setSelection(0);
		}
		updateScrollBars();
		repainter.clear();
		canvas.redraw();
	}

	/**
	 * Set the derived attributes of the new current page <code>page</code> (index, count and box).
	 */
	protected abstract void updateDerivedPageAttributes(E page);

	private void updateScrollBars() {
		Rectangle client = canvas.getClientArea();
		int width = 0;
		int height = 0;
		if (currentPageBox != null) {
			width = (int) Math.ceil(currentPageBox.getWidth() * scale);
			height = (int) Math.ceil(currentPageBox.getHeight() * scale);
		}
		updateScrollBar(canvas.getHorizontalBar(), width, client.width);
		updateScrollBar(canvas.getVerticalBar(), height, client.height);
	}

	private void updateScrollBar(ScrollBar bar, int content, int view) {
		int thumb = Math.max(1, view);
		bar.setValues(bar.getSelection(), 0, Math.max(content, thumb), thumb, 16, thumb);
	}

}
