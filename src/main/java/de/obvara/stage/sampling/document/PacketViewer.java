/*
 * Presents a sampling packet as a paged document in which each page is one sample entry, built by
 * PacketEntry.createPacketEntry from the packet and a zero-based index, and lets the user accept
 * or reject the sample on the current page. One floating tool dialog is held in a static field, so
 * every viewer shares it. The dialog opens when the component is created, closes on stop once the
 * bookkeeping factory's size is zero, and saves its position to the sampling environment when
 * disposed. Zoom and scale are written to preferences on each scale change and restored in
 * basicStart.
 */
package de.obvara.stage.sampling.document;

import com.cabaret.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.cabaret.claptz.common.ui.swt.SWTComponent;
import com.cabaret.claptz.common.widget.IWidgetDefinition;
import com.cabaret.claptz.common.widget.WidgetDefinitionRegistry;
import com.cabaret.claptz.common.widget.WidgetTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.location.Location;
import de.obvara.document.model.IDocument;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.model.EnumSampleState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.virtualimage.IPacketEntry;
import de.obvara.stage.sampling.virtualimage.PacketEntry;
import de.obvara.swt.control.gedit.IGEditModel;
import de.obvara.swt.paint.RepaintTask;
import de.obvara.swt.paint.Repainter;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.viewer.model.EnumZoom;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PacketViewer
		extends
		PagedDocumentViewPartProcessor<PacketDocument, IPacket, PacketViewerPage, IPacketEntry> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared by all viewers: doOpenToolDialog sets it and doCloseToolDialog clears it, but a
	 * dialog closed with its close button stays referenced while disposed, which is why
	 * doOpenToolDialog also checks isDisposed.
	 */
	private static Shell toolDialog;

	protected static void createToolbar(Composite parent,
			IWidgetDefinition definition) {
		Composite toolbar = new Composite(parent, SWT.NONE);
		toolbar.setLayout(new GridLayout());
		// The toolbar sits at the end of the horizontal space it grabs and takes no extra vertical
		// space.
		toolbar.setLayoutData(new GridData(SWT.END, 0, true, false));
		WidgetTools.build(null, toolbar, definition, null);
	}

	protected static Shell createToolDialog(final Shell shell) {
		// Parenting the dialog to the viewer's shell makes it a child tool window with a title and
		// close button rather than a top-level window.
		Shell dialog = new Shell(shell, SWT.CLOSE | SWT.TITLE | SWT.TOOL);
		GridLayout dialogLayout = new GridLayout(1, false);
		dialogLayout.marginWidth = 0;
		dialogLayout.marginHeight = 0;
		dialog.setLayout(dialogLayout);
		Composite container = new Composite(dialog, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginWidth = 0;
		containerLayout.marginHeight = 0;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		createToolbar(
				container,
				WidgetDefinitionRegistry.get().getWidgetDefinition(
						"de.obvara.stage.sampling.toolbox.toolbar"));
		Rectangle bounds = shell.getBounds();
		// The default places the dialog 300 px left of the shell's right edge and 100 px below its
		// top; a shell at x=100, y=50, width 1200 gives (1000, 150).
		Point defaultLocation = new Point(bounds.x + bounds.width - 300,
				bounds.y + 100);
		Point location = defaultLocation;
		// A stored location counts as set unless both X and Y are zero. The unset pair (0,0) falls
		// back to the default.
		if (SamplingEnvironment.get()
				.getToolbarLocationX() != 0 || SamplingEnvironment.get().getToolbarLocationY() != 0) {
			location = new Point(SamplingEnvironment.get()
					.getToolbarLocationX(), SamplingEnvironment.get()
					.getToolbarLocationY());
		}
		// The chosen point is checked against the display, with defaultLocation handed in as the
		// alternative, so a position stored on a since-removed monitor need not leave the dialog
		// unreachable.
		Point visibleLocation = SWTTools.checkPointVisibility(shell.getDisplay(),
				location, defaultLocation);
		// The AWT point is converted to an SWT point, since the dialog is an SWT shell.
		dialog.setLocation(new org.eclipse.swt.graphics.Point(
				visibleLocation.x, visibleLocation.y));
		// Saving on dispose captures the position however the dialog ends, whether through its
		// close button or doCloseToolDialog.
		dialog.addListener(SWT.Dispose, new Listener() {

			@Override
			public void handleEvent(Event event) {
				persistLocation(dialog);
			}
		});
		// Packing sizes the dialog to its toolbar before it is shown.
		dialog.pack();
		dialog.open();
		return dialog;
	}

	public static void doCloseToolDialog(final IBookkeepingFactory factory) {
		// The size check runs when the deferred runnable executes, so it sees the factory's size
		// at that moment rather than at the call.
		Toolkit.get().invokeLater(new Runnable() {

			@Override
			public void run() {
				if (toolDialog != null && factory.size() == 0) {
					toolDialog.dispose();
					toolDialog = null;
				}
			}
		});
	}

	public static void doOpenToolDialog(Shell shell) {
		// A new dialog is created only if none exists or the previous one was disposed, so
		// repeated component creation reuses a single dialog.
		if (toolDialog != null && !toolDialog.isDisposed()) {
			return;
		}
		toolDialog = createToolDialog(shell);
	}

	protected static void persistLocation(Composite composite) {
		org.eclipse.swt.graphics.Point location = composite.getLocation();
		SamplingEnvironment.get().setToolbarLocationX(location.x);
		SamplingEnvironment.get().setToolbarLocationY(location.y);
		SamplingEnvironment.get().preferencesStore();
	}

	protected PacketViewer(IFactory factory, PacketDocument document) {
		super(factory, document);
		// Distances in this viewer are given in centimetres.
		rasterUnit = EnumDistanceUnit.CM;
	}

	@Override
	protected void basicActivate() {
		super.basicActivate();
		// The packet is activated only after the superclass activation has finished.
		getPacket().activate();
	}

	protected IComponent basicCreateComponent() {
		return new SWTComponent(root);
	}

	protected Location<IPacketEntry> basicCreateLocation() {
		return new Location<IPacketEntry>(this) {
		};
	}

	protected RepaintTask<PacketViewerPage> basicCreateRepaintTask(final Repainter repainter,
			Event event, int imageType, int generation) {
		return new RepaintTask<PacketViewerPage>(repainter, event, imageType,
				generation);
	}

	@Override
	protected PacketViewerPage basicCreateViewerPage(IPacketEntry pageImpl) {
		return new PacketViewerPage(this, pageImpl);
	}

	@Override
	protected void basicSetScale(double scale) {
		super.basicSetScale(scale);
		// Both values are stored because basicStart restores a custom zoom from the scale and any
		// other zoom from its id.
		getPreferences().put("scale", getScale());
		getPreferences().put("zoom", getZoom().getId());
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// restore viewing mode
		IPreferences preferences = getPreferences();
		EnumZoom zoom = PreferencesTools.getEnumItem(preferences, EnumZoom.META,
				"zoom");
		// Without a stored scale the current scale is kept, so an unset custom zoom leaves the
		// view unchanged.
		double scale = preferences.getDouble("scale", getScale());
		if (zoom == EnumZoom.Custom) {
			setScale(scale);
		} else {
			setZoom(zoom);
		}
		// select the first page once started
		Toolkit.get().invokeLater(
				() -> {
					selectFirstPage();
				});
		// Any failure of this functor is swallowed so that it cannot abort the start; the same
		// holds for the functor in basicStop.
		try {
			FunctorTools.perform(
					"de.obvara.stage.sampling.ui.PacketInfoFactory",
					Args.create());
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// The current page's resources are released when the viewer stops.
		if (currentPage != null) {
			currentPage.release();
		}
		try {
			FunctorTools.perform(
					"de.obvara.stage.sampling.ui.PacketListFactory",
					Args.create());
		} catch (Exception e) {
			// ignore
		}
		// The cast requires the viewer's factory to be an IBookkeepingFactory; the dialog stays
		// open while other viewers from it remain.
		doCloseToolDialog((IBookkeepingFactory) getFactory());
	}

	/**
	 * Returns whether stopping may proceed. With pending tasks: Yes cancels them and stops, No
	 * stops and leaves them, Cancel vetoes; any other result falls through to true. No is the
	 * preselected option.
	 */
	protected boolean basicStopRequested(Set factories) {
		if (getPacket() != null && getPacket().hasTasks()) {
			IMessage result = RequestConfirmation.requestYesNoCancel(null,
					Msg.getMessage("PacketViewer.MsgStopRequested.Title"),
					Msg.getMessage("PacketViewer.MsgStopRequested.Msg"),
					RequestConfirmation.OPTION_NO);
			if (result == RequestConfirmation.OPTION_YES) {
				getPacket().cancelTasks();
				return true;
			} else if (result == RequestConfirmation.OPTION_NO) {
				return true;
			} else if (result == RequestConfirmation.OPTION_CANCEL) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void createComponent(IComponent component) {
		super.createComponent(component);
		doOpenToolDialog(root.getShell());
	}

	public void doPageAccept() {
		// Only PacketEntry pages can be accepted; accepting needs no confirmation and moves
		// straight to the next page.
		IPacketEntry impl = ((PacketViewerPage) getCurrentPage()).getImpl();
		if (!(impl instanceof PacketEntry)) {
			return;
		}
		((PacketEntry) impl).getSample().accept();
		selectNextPage();
	}

	public void doPageReject() {
		IPacketEntry impl = ((PacketViewerPage) getCurrentPage()).getImpl();
		if (!(impl instanceof PacketEntry)) {
			return;
		}
		// Unlike accepting, rejecting asks first, preselects No, and stays on the current page
		// afterwards.
		IMessage result = RequestConfirmation.requestYesNo(null,
				Msg.getMessage("PacketViewer.MsgRejectPacket.Title"),
				Msg.getMessage("PacketViewer.MsgRejectPacket.Msg"),
				RequestConfirmation.OPTION_NO);
		if (result == RequestConfirmation.OPTION_YES) {
			((PacketEntry) impl).getSample().reject();
		}
	}

	@Override
	protected IPacketEntry extractFirstPage() {
		return PacketEntry.createPacketEntry(getPacket(), 0);
	}

	@Override
	protected IPacketEntry extractLastPage() {
		IPacket packet = getPacket();
		// The last index is the sample count minus one; a packet of 10 samples yields index 9.
		return PacketEntry.createPacketEntry(packet,
				packet.getTotalSampleCount() - 1);
	}

	@Override
	protected IPacketEntry extractNextPage() {
		int pageIndex = ((PacketViewerPage) getCurrentPage()).getIndex() + 1;
		// Past the end the result is null; on index 9 of 10 samples the next index 10 is not below
		// 10, so no page is returned.
		if (pageIndex >= getPacket().getTotalSamples().size()) {
			return null;
		}
		return PacketEntry.createPacketEntry(getPacket(), pageIndex);
	}

	@Override
	protected IPacketEntry extractPage(int pageIndex) {
		return PacketEntry.createPacketEntry(getPacket(), pageIndex);
	}

	@Override
	protected IPacketEntry extractPreviousPage() {
		int pageIndex = ((PacketViewerPage) getCurrentPage()).getIndex() - 1;
		// Before the first page the result is null, so the first page has no previous page.
		if (pageIndex < 0) {
			return null;
		}
		return PacketEntry.createPacketEntry(getPacket(), pageIndex);
	}

	public String getIconName() {
		return "icons/packet_viewer";
	}

	public IPacket getPacket() {
		IDocument document = getDocument();
		// Without a document there is no packet; callers such as isPageAcceptOK rely on this null.
		if (document == null) {
			return null;
		}
		return (IPacket) ((PacketDocument) document).getImpl();
	}

	public Shell getToolDialog() {
		return toolDialog;
	}

	public boolean isPageAccepted() {
		// Both checks return false instead of failing when no page is shown or the page is not a
		// PacketEntry.
		if (getCurrentPage() == null) {
			return false;
		}
		IPacketEntry impl = ((PacketViewerPage) getCurrentPage()).getImpl();
		if (!(impl instanceof PacketEntry)) {
			return false;
		}
		return ((PacketEntry) impl).getSample().getState() == EnumSampleState.ACCEPTED;
	}

	public boolean isPageAcceptOK() {
		// Accepting and rejecting are enabled by the same packet condition, isReviewOK.
		return getPacket() != null && getPacket().isReviewOK();
	}

	public boolean isPageRejected() {
		if (getCurrentPage() == null) {
			return false;
		}
		Object impl = ((PacketViewerPage) getCurrentPage()).getImpl();
		if (!(impl instanceof PacketEntry)) {
			return false;
		}
		return ((PacketEntry) impl).getSample().getState() == EnumSampleState.REJECTED;
	}

	public boolean isPageRejectOK() {
		return getPacket() != null && getPacket().isReviewOK();
	}

	@Override
	protected void triggerTypedPageClose() {
		// The page is released only after the superclass has finished closing it.
		super.triggerTypedPageClose();
		((PacketViewerPage) currentPage).release();
	}

	@Override
	protected void updateDerivedPageAttributes(IPacketEntry page) {
		currentPageIndex = ((PacketViewerPage) getCurrentPage()).getIndex();
		Rectangle2D oldRect = currentPageBox;
		// The page box always starts at the origin and takes the page's width and height; the
		// change event carries the old and new box.
		currentPageBox = new Rectangle2D.Double(0, 0,
				((PacketViewerPage) currentPage).getWidth(),
				((PacketViewerPage) currentPage).getHeight());
		triggerChanged(IGEditModel.ATTR_GEDITMODELRECT, oldRect,
				currentPageBox);
		// The page count comes from the packet's total sample count, matching extractLastPage.
		currentPageCount = getPacket().getTotalSampleCount();
	}
}
