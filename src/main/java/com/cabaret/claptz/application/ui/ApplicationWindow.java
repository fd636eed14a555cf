package com.cabaret.claptz.application.ui;

import com.cabaret.application.processor.DetailViewer;
import com.cabaret.application.processor.IndependentViewer;
import com.cabaret.application.processor.ViewPartProcessor;
import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.claptz.common.ui.swt.SWTComponent;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The application window: an SWT shell on the default display, run by the thread of that display.
 * <p>
 * {@link #run()} shows one view part from each {@link IFactory} bean of the roles
 * {@link IndependentViewer#ROLE} and {@link DetailViewer#ROLE}, each in the tile its
 * {@link TileLayoutInfo} names: "W", "E", "N" or "S" around the center "C" (other letters count as
 * "C"); view parts of one tile are tabs. Document viewers ({@link #open(ViewPartProcessor)}) are
 * closable tabs of the center; the selected one is the window's subject. Closing the window asks
 * every view part whether it may stop, then stops them all.
 */
public class ApplicationWindow implements IApplicationWindow {

	private static final ILogger Log = LogTools.getLogger(ApplicationWindow.class);

	private static final String CENTER = "C"; //$NON-NLS-1$

	private final String title;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final List<ViewPartProcessor> viewParts = new CopyOnWriteArrayList<>();

	/**
	 * The tab folders of the tiles by position letter.
	 */
	private final Map<String, CTabFolder> tiles = new HashMap<>();

	private final INotificationListener<StoppedEvent> listenStopped = event -> onStopped(
			(ViewPartProcessor) event.getSource());

	private Shell shell;

	private volatile boolean started;

	private volatile IProcessor subject;

	public ApplicationWindow(String title) {
		super();
		this.title = title;
	}

	/**
	 * Activate <code>viewPart</code>, if it still runs, after what is queued on the UI thread: what
	 * the start of a view part just opened left for later (e.g. selecting its first page) comes first.
	 */
	private void activateLater(ViewPartProcessor viewPart) {
		shell.getDisplay().asyncExec(() -> {
			if (viewPart.isStarted()) {
				viewPart.activate();
			}
		});
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Add a tab for <code>viewPart</code> to <code>folder</code> and let it create its component.
	 */
	private void addTab(CTabFolder folder, ViewPartProcessor viewPart, boolean closable) {
		CTabItem item = new CTabItem(folder, closable ? SWT.CLOSE : SWT.NONE);
		item.setText(viewPart.getLabel() == null ? "" : viewPart.getLabel()); //$NON-NLS-1$
		item.setData(viewPart);
		Composite holder = new Composite(folder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		holder.setLayout(layout);
		item.setControl(holder);
		viewParts.add(viewPart);
		viewPart.addNotificationListener(StoppedEvent.ID, listenStopped);
		try {
			viewPart.createComponent(new SWTComponent(holder));
		} catch (RuntimeException e) {
			viewPart.stop();
			throw e;
		}
		if (folder.getSelection() == null) {
			folder.setSelection(item);
		}
	}

	/**
	 * A tab folder for the tile <code>position</code> in <code>parent</code>.
	 */
	private CTabFolder createTile(Composite parent, String position) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
		folder.addListener(SWT.Selection, event -> activateLater((ViewPartProcessor) event.item.getData()));
		tiles.put(position, folder);
		return folder;
	}

	/**
	 * The view parts of the factory beans of <code>role</code>.
	 */
	private List<ViewPartProcessor> createViewParts(String role) {
		List<ViewPartProcessor> result = new ArrayList<>();
		for (IFactory<?> factory : BeanContainer.get().lookupBeans(role, IFactory.class)) {
			try {
				Object viewPart = factory.createInstance(Args.create());
				if (viewPart instanceof ViewPartProcessor) {
					result.add((ViewPartProcessor) viewPart);
				} else {
					Log.log(Level.WARN, "{} made no view part", factory); //$NON-NLS-1$
				}
			} catch (Exception e) {
				Log.log(Level.WARN, "{} failed to make a view part", factory, e); //$NON-NLS-1$
			}
		}
		return result;
	}

	private CTabItem findItem(ViewPartProcessor viewPart) {
		for (CTabFolder folder : tiles.values()) {
			for (CTabItem item : folder.getItems()) {
				if (item.getData() == viewPart) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public IProcessor getSubject() {
		return subject;
	}

	@Override
	public List<ViewPartProcessor> getViewParts() {
		return Collections.unmodifiableList(new ArrayList<>(viewParts));
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * The user closes the window: it closes if every view part agrees to stop.
	 */
	private void onClose(org.eclipse.swt.widgets.Event event) {
		Set<Object> requests = new HashSet<>();
		for (ViewPartProcessor viewPart : viewParts) {
			if (!viewPart.stopRequested(requests)) {
				event.doit = false;
				return;
			}
		}
		stopViewParts();
	}

	/**
	 * A view part stopped: remove its tab.
	 */
	private void onStopped(ViewPartProcessor viewPart) {
		viewPart.removeNotificationListener(StoppedEvent.ID, listenStopped);
		viewParts.remove(viewPart);
		Display display = shell == null || shell.isDisposed() ? null : shell.getDisplay();
		if (display == null) {
			return;
		}
		Runnable remove = () -> {
			CTabItem item = findItem(viewPart);
			if (item == null) {
				return;
			}
			CTabFolder folder = item.getParent();
			Control control = item.getControl();
			item.dispose();
			if (control != null) {
				control.dispose();
			}
			if (folder == tiles.get(CENTER) && subject == viewPart) {
				// the tab the folder selected instead becomes the subject when it is activated
				setSubject(null);
			}
		};
		if (display.getThread() == Thread.currentThread()) {
			remove.run();
		} else {
			display.asyncExec(remove);
		}
	}

	@Override
	public void open(ViewPartProcessor viewPart) {
		if (!started || shell.isDisposed()) {
			throw new IllegalStateException("the application window is not open"); //$NON-NLS-1$
		}
		Display display = shell.getDisplay();
		display.syncExec(() -> {
			viewPart.start();
			addTab(tiles.get(CENTER), viewPart, true);
			activateLater(viewPart);
		});
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Open the window with its view parts and run the SWT event loop until it is closed; then stop
	 * the view parts that still run. Call it on the thread of the display.
	 */
	public void run() {
		Display display = Display.getDefault();
		shell = new Shell(display);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		shell.addListener(SWT.Close, this::onClose);
		List<ViewPartProcessor> parts = new ArrayList<>(createViewParts(IndependentViewer.ROLE));
		parts.addAll(createViewParts(DetailViewer.ROLE));
		Map<String, List<ViewPartProcessor>> byPosition = new HashMap<>();
		for (ViewPartProcessor part : parts) {
			String position = CENTER;
			if (part.getLayoutInfo() instanceof TileLayoutInfo) {
				position = ((TileLayoutInfo) part.getLayoutInfo()).getPosition();
			}
			if (position == null || position.length() != 1 || !"NSWE".contains(position)) { //$NON-NLS-1$
				position = CENTER;
			}
			byPosition.computeIfAbsent(position, key -> new ArrayList<>()).add(part);
		}
		SashForm horizontal = new SashForm(shell, SWT.HORIZONTAL);
		List<Integer> horizontalWeights = new ArrayList<>();
		if (byPosition.containsKey("W")) { //$NON-NLS-1$
			createTile(horizontal, "W"); //$NON-NLS-1$
			horizontalWeights.add(1);
		}
		SashForm vertical = new SashForm(horizontal, SWT.VERTICAL);
		horizontalWeights.add(3);
		List<Integer> verticalWeights = new ArrayList<>();
		if (byPosition.containsKey("N")) { //$NON-NLS-1$
			createTile(vertical, "N"); //$NON-NLS-1$
			verticalWeights.add(1);
		}
		CTabFolder center = createTile(vertical, CENTER);
		center.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				event.doit = false;
				ViewPartProcessor viewPart = (ViewPartProcessor) event.item.getData();
				if (viewPart.stopRequested(new HashSet<>())) {
					viewPart.stop();
				}
			}
		});
		verticalWeights.add(4);
		if (byPosition.containsKey("S")) { //$NON-NLS-1$
			createTile(vertical, "S"); //$NON-NLS-1$
			verticalWeights.add(1);
		}
		if (byPosition.containsKey("E")) { //$NON-NLS-1$
			createTile(horizontal, "E"); //$NON-NLS-1$
			horizontalWeights.add(1);
		}
		horizontal.setWeights(horizontalWeights.stream().mapToInt(Integer::intValue).toArray());
		vertical.setWeights(verticalWeights.stream().mapToInt(Integer::intValue).toArray());
		ApplicationTools.setApplicationWindow(this);
		try {
			for (Map.Entry<String, List<ViewPartProcessor>> entry : byPosition.entrySet()) {
				for (ViewPartProcessor part : entry.getValue()) {
					try {
						part.start();
						addTab(tiles.get(entry.getKey()), part, false);
					} catch (RuntimeException e) {
						Log.log(Level.SEVERE, "can't show {}", part, e); //$NON-NLS-1$
					}
				}
			}
			shell.setSize(1200, 800);
			shell.open();
			started = true;
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} finally {
			started = false;
			stopViewParts();
			ApplicationTools.setApplicationWindow(null);
		}
	}

	/**
	 * Make <code>subject</code> the subject and tell the listeners.
	 */
	private void setSubject(IProcessor subject) {
		IProcessor oldSubject = this.subject;
		if (oldSubject == subject) {
			return;
		}
		this.subject = subject;
		dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_SUBJECT, oldSubject, subject));
	}

	@Override
	public void showViewPart(ViewPartProcessor viewPart) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		shell.getDisplay().syncExec(() -> {
			CTabItem item = findItem(viewPart);
			if (item == null) {
				return;
			}
			if (item.getParent().getSelection() != item) {
				item.getParent().setSelection(item);
			}
			if (item.getParent() == tiles.get(CENTER)) {
				setSubject(subjectOf(viewPart));
			}
		});
	}

	/**
	 * Stop the view parts, the document viewers first.
	 */
	private void stopViewParts() {
		List<ViewPartProcessor> parts = new ArrayList<>(viewParts);
		Collections.reverse(parts);
		for (ViewPartProcessor viewPart : parts) {
			viewPart.stop();
		}
	}

	/**
	 * The subject a view part of the center stands for: itself if it is a document viewer.
	 */
	private IProcessor subjectOf(ViewPartProcessor viewPart) {
		return viewPart instanceof IDocumentProcessor ? viewPart : null;
	}

	@Override
	public void toFront() {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		shell.getDisplay().asyncExec(() -> {
			if (!shell.isDisposed()) {
				shell.setMinimized(false);
				shell.forceActive();
			}
		});
	}

}
