/*
 * Shows the packets of the sampling environment in a sortable table with an optional filter field,
 * and above it one reporter panel for each active packet, plus a toolbar to open the selected
 * packet or the preferences. basicStart fetches the SamplingEnvironment and subscribes to its
 * attribute changes. Each change is deferred through Toolkit.invokeLater to updateEnvironment,
 * which updates the directory label, adds or removes reporter panels to match the active packets,
 * and refreshes the table. createComponent needs basicStart to have run first, because update and
 * updateEnvironment read the environment field. The activePackets list carries state from one
 * update to the next, and each packet holds its own reporter and panel as attributes.
 */
package de.obvara.stage.sampling.ui;

import com.cabaret.application.processor.IndependentViewer;
import com.cabaret.claptz.application.ui.ILayoutInfo;
import com.cabaret.claptz.application.ui.TileLayoutInfo;
import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;
import com.cabaret.claptz.common.preferences.PreferencesPageOutlet;
import com.cabaret.claptz.common.preferences.swt.PreferencesTools;
import com.cabaret.claptz.common.ui.swt.SWTComponent;
import com.cabaret.claptz.common.widget.IWidgetDefinition;
import com.cabaret.claptz.common.widget.IWidgetItem;
import com.cabaret.claptz.common.widget.WidgetDefinition;
import com.cabaret.claptz.common.widget.WidgetTools;
import com.cabaret.claptz.stage.main.Stage;

import de.obvara.app.activity.common.IComponent;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.app.SamplingTools;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.swt.control.Tooltip;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.swt.viewer.common.ICancelListener;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class PacketList extends IndependentViewer {

	/**
	 * Orders packets by the modification time of their base file or by name, depending on the
	 * column it was built for; for any other column i stays 0, so all rows compare equal. With
	 * times 100 and 200, SWT.UP yields a negative result and the older packet first, while
	 * SWT.DOWN negates it and puts the newer one first.
	 */
	protected class Sorter extends ViewerSorter {
		private final TableColumn column;
		private final int dir;

		public Sorter(TableColumn column, int direction) {
			super();
			this.column = column;
			this.dir = direction;
		}

		public int compare(Viewer viewer, Object element1, Object element2) {
			IPacket packet1 = (IPacket) element1;
			IPacket packet2 = (IPacket) element2;
			int i = 0;
			// Columns are matched by identity against the viewer's own TableColumn objects, so at
			// most one branch applies.
			if (column == timeTableColumn.getColumn()) {
				i = Long.compare(packet1.getBaseFile().lastModified(), packet2.getBaseFile().lastModified());
			}
			if (column == nameTableColumn.getColumn()) {
				i = packet1.getName().compareTo(packet2.getName());
			}
			if (dir == SWT.DOWN) {
				return i * -1;
			} else {
				return i;
			}
		}
	}

	/**
	 * Attribute key under which createReporter stores the reporter's bordered panel on the packet,
	 * read back by disposeReporter.
	 */
	private static final Attribute ATTR_CONTROL = new Attribute("control");

	/**
	 * Attribute key for the packet's ReporterViewer, used by disposeReporter to detach it again.
	 */
	private static final Attribute ATTR_REPORTER = new Attribute("reporter");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Action actionGo;

	/**
	 * Packets that had reporter panels when updateEnvironment last ran; comparing it with the
	 * environment's current list tells which panels to create and which to dispose.
	 */
	private final List<IPacket> activePackets = new ArrayList<IPacket>();

	private Composite control;

	private Composite cReporterPanel;

	private SamplingEnvironment environment;

	/**
	 * One fixed instance, so basicStop can unregister exactly the listener that basicStart
	 * registered.
	 */
	private final INotificationListener listenEnvironmentChange = new INotificationListener() {

		@Override
		public void handleEvent(Event event) {
			onEnvironmentChange(event);
		}
	};

	/**
	 * Supplies the table rows; it casts its argument to SamplingEnvironment, so the viewer's value
	 * must be the environment, as update sets it.
	 */
	private final IRelationHandler packetRelationProvider = new RelationHandlerAdapter() {

		@Override
		public Object[] get(Object object) {
			return ((SamplingEnvironment) object).getPackets().toArray();
		}
	};

	private TableViewerColumn filesTableColumn;

	private TableViewerColumn timeTableColumn;

	private TableViewerColumn nameTableColumn;

	private AbstractObjectListViewer packetObjectsViewer;

	protected Text cFilterPattern;

	private Composite headerPanel;

	private Label cDirectory;

	private Tooltip cDirTooltip;

	private Label messagePanel;

	/**
	 * Clicking the current sort column flips its direction; clicking another column makes it the
	 * sort column, starting at SWT.UP. With name sorted UP, a click on name gives DOWN, and a
	 * later click on time gives time UP. A new Sorter is installed on every click, which makes the
	 * viewer sort again.
	 */
	private final Listener sortListener = new Listener() {

		@Override
		public void handleEvent(org.eclipse.swt.widgets.Event event) {
			TableColumn oldColumn = packetObjectsViewer.getTableViewer()
					.getTable().getSortColumn();
			TableColumn newColumn = (TableColumn) event.widget;
			int dir = packetObjectsViewer.getTableViewer().getTable()
					.getSortDirection();
			if (oldColumn == newColumn) {
				// Any direction other than SWT.UP, including SWT.NONE, becomes SWT.UP.
				dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
			} else {
				packetObjectsViewer.getTableViewer().getTable()
						.setSortColumn(newColumn);
				dir = SWT.UP;
			}
			packetObjectsViewer.getTableViewer().getTable()
					.setSortDirection(dir);
			packetObjectsViewer.getTableViewer().setSorter(
					new Sorter(newColumn, dir));
		}
	};
	/**
	 * Last text typed into the filter, in lower case; only pushed into the environment, never read
	 * here.
	 */
	private String filterPattern;

	public PacketList(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		environment = SamplingEnvironment.get();
		environment.addNotificationListener(AttributeChangedEvent.ID,
				listenEnvironmentChange);
	}

	@Override
	protected void basicStop() throws Exception {
		// environment is only assigned in basicStart, so the check keeps stop from failing if
		// start never got that far.
		if (environment != null) {
			environment.removeNotificationListener(AttributeChangedEvent.ID,
					listenEnvironmentChange);
		}
		super.basicStop();
	}

	@Override
	public void createComponent(IComponent parent) {
		Composite parentPane = (Composite) parent.getImpl();
		control = new Composite(parentPane, SWT.NONE);
		setComponent(new SWTComponent(control));
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		// The creation order sets the vertical order in the one-column grid: toolbar, reporter
		// panels, header, filter, table. update runs last because it needs actionGo, the header
		// labels and the viewer.
		WidgetDefinition cmdDef = createToolbarWidget();
		IWidgetItem widget = createToolbar(control, cmdDef);
		widget.touchAll();
		createReporterPanel(control);
		createHeader(control);
		createFilter(control);
		createPacketList(control);
		update();
	}

	protected void createFilter(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				false));
		panel.setLayout(new GridLayout(2, false));
		// Without the flag the filter panel stays empty and cFilterPattern stays null, which
		// updateEnvironment checks.
		if (SamplingEnvironment.get().isFilterShow()) {
			Label label = new Label(panel, SWT.NONE);
			label.setText(Msg.getString("PacketList.LabelFilter")); //$NON-NLS-1$
			label.setLayoutData(new GridData(GridData.FILL,
					GridData.CENTER, false, false));
			cFilterPattern = new Text(panel, SWT.BORDER);
			cFilterPattern.setLayoutData(new GridData(GridData.FILL,
					GridData.CENTER, true, false));
			if (SamplingEnvironment.get().getFilterPattern() != null) {
				 cFilterPattern.setText(SamplingEnvironment.get().getFilterPattern());
			}
			cFilterPattern.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent event) {
					// If the environment already holds the same pattern, the write is skipped. For
					// example, typing "ABC" while the environment holds "abc" changes nothing, and
					// text set from the environment is not written back.
					filterPattern = ((Text) event.widget).getText().toLowerCase();
					if (SamplingEnvironment.get().getFilterPattern() != null) {
						if (SamplingEnvironment.get().getFilterPattern()
								.equals(filterPattern)) {
							return;
						}
					}
					// A cleared field stores null in the environment, not an empty pattern.
					if (!StringTools.isEmpty(filterPattern)) {
						SamplingEnvironment.get().setFilterPattern(
								filterPattern);
					} else {
						SamplingEnvironment.get().setFilterPattern(null);
					}
				}
			});
		}
	}

	protected void createHeader(Composite parent) {
		headerPanel = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				false);
		headerPanel.setLayoutData(gridData);
		headerPanel.setLayout(new GridLayout(1, false));
		cDirectory = new Label(headerPanel, SWT.WRAP);
		cDirectory.setText(""); //$NON-NLS-1$
		cDirectory.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));
		// Starts with an empty text; updateEnvironment replaces it with a tooltip showing the
		// current directory.
		cDirTooltip = new Tooltip(cDirectory, "", true, 0); //$NON-NLS-1$
		messagePanel = new Label(headerPanel, SWT.WRAP);
		messagePanel.setText(""); //$NON-NLS-1$
		messagePanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, false));
		// Red label that updateEnvironment uses for the pending-packet limit message.
		messagePanel.setForeground(messagePanel.getDisplay().getSystemColor(
				SWT.COLOR_RED));
	}

	protected void createPacketList(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		panel.setLayout(new GridLayout(1, false));
		packetObjectsViewer = new ObjectListViewer(panel, SWT.NONE, SWT.NONE);
		packetObjectsViewer.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true));
		packetObjectsViewer.setRelationProvider(packetRelationProvider);
		packetObjectsViewer.addColumnImage("", null, 40, SWT.NONE); //$NON-NLS-1$
		filesTableColumn = packetObjectsViewer.addColumnText(Msg
				.getString("PacketList.TablePacketsColumnFiles"), //$NON-NLS-1$
				"packetFiles.size", 50, SWT.NONE); //$NON-NLS-1$
		timeTableColumn = packetObjectsViewer.addColumnText(Msg
				.getString("PacketList.TablePacketsColumnTime"), //$NON-NLS-1$
				"timestamp", 150, SWT.NONE); //$NON-NLS-1$
		// Only the time and name columns get the sort listener, matching the two branches in
		// Sorter.
		timeTableColumn.getColumn().addListener(SWT.Selection, sortListener);
		nameTableColumn = packetObjectsViewer.addColumnText(Msg
				.getString("PacketList.TablePacketsColumnName"), "name", 200, //$NON-NLS-1$ //$NON-NLS-2$
				SWT.NONE);
		nameTableColumn.getColumn().addListener(SWT.Selection, sortListener);
		// Selection changes re-evaluate whether actionGo is enabled, and opening a row (for
		// example by double-click) goes through onPacketOpen, like the toolbar action.
		packetObjectsViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						onPacketSelect(event);
					}
				});
		packetObjectsViewer.getTableViewer().addOpenListener(
				new IOpenListener() {

					@Override
					public void open(OpenEvent event) {
						onPacketOpen();
					}

				});
	}

	/**
	 * Builds one bordered block in cReporterPanel: a label with the packet name, view and close
	 * buttons, and a cancellable ReporterViewer. The viewer is registered with the packet, and
	 * both the viewer and the panel are stored as packet attributes so disposeReporter can undo
	 * all of it. updateEnvironment calls this once per packet that newly becomes active.
	 */
	protected ReporterViewer createReporter(final IPacket packet) {
		Composite parent = cReporterPanel;
		Composite panel = new Composite(parent, SWT.BORDER);
		panel.setLayout(new GridLayout(1, false));
		panel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true,
				false));
		Composite headerPanel = new Composite(panel, SWT.NONE);
		headerPanel.setLayout(new GridLayout(3, false));
		headerPanel.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, false));
		Label label = new Label(headerPanel, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, false));
		label.setText(Msg.getString("PacketList.LabelPacket",//$NON-NLS-1$
				new Object[] { packet.getName() }));
		Button buttonView = new Button(headerPanel, SWT.PUSH);
		buttonView.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				onPacketView(packet);
			}
		});
		buttonView.setToolTipText(Msg.getString("PacketList.action.view.label")); //$NON-NLS-1$
		buttonView.setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false));
		buttonView.setImage(SWTTools.getImage(
				"icons/packet_list_packet_view", this.getClass(), //$NON-NLS-1$
				null, EnumIconSize.SMALL, headerPanel.getDisplay(), true));
		Button buttonClose = new Button(headerPanel, SWT.PUSH);
		buttonClose.setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false));
		buttonClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				onPacketClose(packet);
			}
		});
		buttonClose.setToolTipText(Msg
				.getString("PacketList.action.close.label")); //$NON-NLS-1$
		buttonClose.setImage(SWTTools.getImage(
				"icons/packet_list_packet_delete", this.getClass(), //$NON-NLS-1$
				null, EnumIconSize.SMALL, headerPanel.getDisplay(), true));
		ReporterViewer reporterViewer = new ReporterViewer(panel, SWT.NONE);
		reporterViewer.setCancelSupported(true);
		reporterViewer.addCancelListener(new ICancelListener() {

			@Override
			public void cancel() {
				PacketList.this.onCancel(packet);
			}
		});
		GridData reporterGridData = new GridData(GridData.FILL, SWT.TOP,
				true, false);
		reporterViewer.getControl().setLayoutData(reporterGridData);
		// When the reporter changes size, the whole root is laid out again so the header, filter
		// and table below move with it.
		reporterViewer.getControl().addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent event) {
				control.layout();
			}
		});
		packet.addReporter(reporterViewer);
		packet.setAttribute(ATTR_REPORTER, reporterViewer);
		packet.setAttribute(ATTR_CONTROL, panel);
		return reporterViewer;
	}

	protected void createReporterPanel(Composite parent) {
		cReporterPanel = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true,
				false);
		cReporterPanel.setLayoutData(gridData);
		cReporterPanel.setLayout(new GridLayout(1, false));
	}

	private IWidgetItem createToolbar(Composite parent,
			IWidgetDefinition widgetDefinition) {
		Composite cmdPane = new Composite(parent, SWT.NONE);
		cmdPane.setLayout(new GridLayout());
		// SWT.END with horizontal grab pushes the toolbar to the right edge.
		GridData cmdLayoutData = new GridData(SWT.END, SWT.NONE, true, false);
		cmdPane.setLayoutData(cmdLayoutData);
		return WidgetTools.build(null, cmdPane, widgetDefinition, null);
	}

	/**
	 * Builds a root composite toolitem with one composite child holding the go and preferences
	 * actions. actionGo is kept in a field because onPacketSelect and update call touch on it. Its
	 * isEnabled returns false until the viewer exists and whenever no single packet is selected.
	 */
	protected WidgetDefinition createToolbarWidget() {
		WidgetDefinition widgetDefinition = new WidgetDefinition(null);
		widgetDefinition.setType("toolitem"); //$NON-NLS-1$
		widgetDefinition.setComposite(true);
		WidgetDefinition dirDef = new WidgetDefinition(widgetDefinition);
		dirDef.setComposite(true);
		actionGo = new Action() {

			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				if (packetObjectsViewer == null) {
					return false;
				}
				return packetObjectsViewer.getSingleSelection() != null;
			}

			@Override
			public Object perform(IFunctorCall functorCall) {
				onPacketOpen();
				return null;
			}
		};
		actionGo.setIconName("icons/packet_list_go"); //$NON-NLS-1$
		actionGo.setLabel(Msg.getString("PacketList.LabelActionGo")); //$NON-NLS-1$
		WidgetDefinition.create(dirDef, actionGo);
		Action actionPrefs = new Action() {

			@Override
			public Object perform(IFunctorCall functorCall) {
				onPrefsOpen();
				return null;
			}
		};
		actionPrefs.setIconName("icons/packet_list_prefs"); //$NON-NLS-1$
		actionPrefs.setLabel(Msg.getString("PacketList.LabelActionPrefs")); //$NON-NLS-1$
		WidgetDefinition.create(dirDef, actionPrefs);
		return widgetDefinition;
	}

	/**
	 * The local variable shadows the field, hence this.control for the relayout after the panel is
	 * disposed. Missing attributes are skipped, and both keys are cleared in any case, so a second
	 * call has nothing left to undo.
	 */
	protected void disposeReporter(IPacket packet) {
		Control control = (Control) packet.getAttribute(ATTR_CONTROL);
		if (control != null) {
			control.dispose();
			this.control.layout();
		}
		ReporterViewer viewer = (ReporterViewer) packet
				.getAttribute(ATTR_REPORTER);
		if (viewer != null) {
			packet.removeReporter(viewer);
		}
		packet.setAttribute(ATTR_REPORTER, null);
		packet.setAttribute(ATTR_CONTROL, null);
	}

	public String getIconName() {
		return "icons/packet_list"; //$NON-NLS-1$
	}

	public String getLabel() {
		return Msg.getString("PacketList.Label"); //$NON-NLS-1$
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W"); //$NON-NLS-1$
	}

	protected IPreferencesPageFactory[] getPreferencesPageFactories() {
		// the sampling pages ("de.obvara.stage.sampling.ui.SamplingPreferences") come first, as
		// the program registers them first, then those of the other parts of the program
		return PreferencesPageOutlet.get().lookupPreferencesPageFactories();
	}

	protected void onCancel(IPacket packet) {
		packet.cancelActiveTask(null);
	}

	/**
	 * The event is final so the Runnable can capture it; handling is deferred through invokeLater
	 * instead of running inside the notifying call.
	 */
	protected void onEnvironmentChange(final Event event) {
		Toolkit.get().invokeLater(new Runnable() {

			@Override
			public void run() {
				updateEnvironment(event);
			}
		});
	}

	protected void onPacketClose(IPacket p) {
		SamplingTools.closeRequestedProcessors(p);
	}

	/**
	 * Does nothing unless exactly one packet is selected; toolbar and table open events share this
	 * path.
	 */
	protected void onPacketOpen() {
		IPacket packet = (IPacket) packetObjectsViewer.getSingleSelection();
		if (packet == null) {
			return;
		}
		SamplingEnvironment.get().doOpen(packet, true);
	}

	protected void onPacketSelect(SelectionChangedEvent event) {
		actionGo.touch();
	}

	/**
	 * An IOException from opening the viewer is shown in an error dialog titled with this view's
	 * label.
	 */
	protected void onPacketView(IPacket packet) {
		try {
			SamplingTools.openViewer(packet);
		} catch (IOException e) {
			MessageDialog.openError(control.getShell(), getLabel(), e.toString());
		}
	}

	protected void onPrefsOpen() {
		IPreferencesPageFactory[] prefs = getPreferencesPageFactories();
		// The preferences dialog is titled with the stage name and gets the page factories in
		// lookup order.
		PreferencesTools.openPreferences(null, Stage.get().getName(), prefs);
	}

	/**
	 * Full refresh: a null event takes the general path in updateEnvironment, then the environment
	 * is bound as table input and the go action's enablement is re-evaluated.
	 */
	protected void update() {
		if ((control == null) || control.isDisposed()) {
			return;
		}
		updateEnvironment(null);
		packetObjectsViewer.setValue(environment);
		actionGo.touch();
	}

	protected void updateEnvironment(Event event) {
		if ((control == null) || control.isDisposed()) {
			return;
		}
		// A filter change with a non-null value only mirrors the text into the field, puts the
		// caret at its end, and consumes the event. It returns without reconciling reporters; a
		// null new value falls through to the full update.
		if (event != null) {
			if (event instanceof AttributeChangedEvent) {
				AttributeChangedEvent typedEvent = (AttributeChangedEvent) event;
				if (typedEvent.getAttribute().equals(SamplingEnvironment.ATTR_FILTERCHANGED)
						&& typedEvent.getNewValue() != null) {
					if (cFilterPattern !=null) {
						cFilterPattern.setText((String) typedEvent.getNewValue());
						cFilterPattern.setSelection(cFilterPattern.getText().length());
					}
					event.consume();
					return;
				}
			}
		}
		String directory = ""; //$NON-NLS-1$
		if (SamplingEnvironment.get().getInputDirectory() != null) {
			directory = SamplingEnvironment.get().getInputDirectory().getPath();
		}
		cDirectory.setText(directory);
		// A new Tooltip is made on every update so it shows the current directory.
		cDirTooltip = new Tooltip(cDirectory, directory, true, 0);
		List<IPacket> activeNewPackets = environment.getActivePackets();
		// Removing each active packet from the old list sorts the packets out. One that was not
		// there gets a new reporter, and whatever is left in the old list is no longer active.
		// With old [A,B] and new [B,C], C gets a reporter, A is disposed, and the list becomes
		// [B,C].
		for (IPacket activeNewPacket : activeNewPackets) {
			if (!activePackets.remove(activeNewPacket)) {
				createReporter(activeNewPacket);
			}
		}
		for (IPacket oldPacket : activePackets) {
			disposeReporter(oldPacket);
		}
		// Replaced with the elements of the new list, so the next run compares against this state.
		activePackets.clear();
		activePackets.addAll(activeNewPackets);
		// With a maximum of 10 and 11 packets the warning appears. The text is cleared only when
		// an event triggered the update, so a call from update leaves an existing message in
		// place.
		if (environment.getPackets().size() > environment
				.getMaxPendingPackets()) {
			messagePanel.setText(Msg
					.getString("PacketList.MsgMaxPendingPacketExceeded")); //$NON-NLS-1$
			messagePanel.pack(true);
			headerPanel.pack(true);
		} else if (event != null) {
			messagePanel.setText(""); //$NON-NLS-1$
		}
		// The refresh asks the relation provider for the packets again and reapplies the installed
		// Sorter.
		packetObjectsViewer.getTableViewer().refresh();
	}
}
