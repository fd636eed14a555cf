/*
 * Shows a detail panel for a packet document: a report strip with a cancel action, labels
 * describing the packet, the active file and the active sample, and a table of the packet's files.
 * The panel follows a PacketViewer subject, and when its current page wraps a PacketEntry, that
 * entry's sample becomes the active sample and its file the active file. Selecting a file in the
 * table moves the viewer to that file's first sample page instead of setting state directly. While
 * a document is set, the panel listens to packet attribute changes and registers itself as the
 * packet's reporter, forwarding reports to the embedded ReporterViewer once createComponent has
 * built it. Both update methods return early until the control exists and after it is disposed.
 */
package de.obvara.stage.sampling.ui;

import com.cabaret.application.processor.DetailViewer;
import com.cabaret.claptz.application.ui.ILayoutInfo;
import com.cabaret.claptz.application.ui.TileLayoutInfo;
import com.cabaret.claptz.common.ui.swt.SWTComponent;
import com.cabaret.claptz.common.widget.IWidgetDefinition;
import com.cabaret.claptz.common.widget.IWidgetItem;
import com.cabaret.claptz.common.widget.WidgetDefinitionRegistry;
import com.cabaret.claptz.common.widget.WidgetTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.stage.sampling.app.SamplingTools;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.document.PacketViewerPage;
import de.obvara.stage.sampling.packet.model.EnumSampleState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.stage.sampling.packet.model.IPacketSample;
import de.obvara.stage.sampling.virtualimage.PacketEntry;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.swt.viewer.common.ICancelListener;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The info area for the current packet or its {@link IPacketSample}.
 * 
 */
public class PacketInfo extends DetailViewer implements IReporter {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite control;

	/**
	 * Table of the packet's files, built in createFileList, so it is null until createComponent
	 * has run.
	 */
	private AbstractObjectListViewer fileObjectsViewer;

	/**
	 * Supplies the table rows from the value given in updateView. It returns the packet's files in
	 * list order, and a null packet yields an empty array, so the table is empty while no document
	 * is set.
	 */
	private final IRelationHandler fileRelationProvider = new RelationHandlerAdapter() {
		@Override
		public Object[] get(Object context) {
			IPacket packet = (IPacket) context;
			if (packet == null) {
				return new Object[0];
			}
			return packet.getPacketFiles().toArray();
		}
	};

	private Label labelFileImage;

	private Label labelFileText;

	private Label labelPacketDetail;

	private Label labelPacketImage;

	private Label labelPacketPath;

	private Label labelPacketText;

	private Label labelSampleImage;

	private Label labelSampleText;

	/**
	 * A listener for changes in the packet.
	 */
	private final INotificationListener listenPacketChange = new INotificationListener() {
		public void handleEvent(Event event) {
			// The cast holds because the listener is only registered under
			// AttributeChangedEvent.ID in armPacket.
			onPacketChanged((AttributeChangedEvent) event);
		}
	};

	/**
	 * Active file. It can be set without a sample, for files that have no samples, and
	 * setPacketSample replaces it with the file of any non-null sample.
	 */
	private IPacketFile packetFile;

	private IPacketSample packetSample;

	private ReporterViewer reporter;

	public PacketInfo(IFactory factory) {
		super(factory);
	}

	/**
	 * Expects a document to be set, because getPacket is dereferenced; setDocument only calls this
	 * for a non-null document. Both registrations must be undone by disarmPacket before the
	 * document changes.
	 */
	protected void armPacket() {
		IPacket packet = getPacket();
		packet.addNotificationListener(AttributeChangedEvent.ID,
				listenPacketChange);
		packet.addReporter(this);
	}

	/**
	 * The children stack in a one-column grid in creation order: toolbar, report strip, detail
	 * labels, then file table. updateView runs last because it writes into labels and the table
	 * that must already exist.
	 */
	public void createComponent(IComponent parent) {
		Composite parentControl = (Composite) parent.getImpl();
		control = new Composite(parentControl, SWT.NONE);
		setComponent(new SWTComponent(control));
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		control.setLayout(gridLayout);

		IWidgetDefinition definition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("de.obvara.stage.sampling.info.toolbar");
		IWidgetItem widget = createToolbar(control, definition);
		// touchAll runs only when the build returned an item.
		if (widget != null) {
			widget.touchAll();
		}

		createReporter(control);
		createDetailInfo(control);
		createFileList(control);

		updateView();
	}

	/**
	 * Three-column grid whose title labels keep their natural width while the text column takes
	 * the spare width. Rows 2 and 3 start with an empty label spanning two columns, so the path
	 * and detail text line up under the packet text.
	 */
	protected void createDetailInfo(Composite parent) {
		Composite detailComposite = new Composite(parent, SWT.NONE);
		detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		detailComposite.setLayout(new GridLayout(3, false));

		// row 1
		Label labelTitlePacket = new Label(detailComposite, SWT.NONE);
		labelTitlePacket.setText(Msg.getString("PacketInfo.LabelPacket")); //$NON-NLS-1$
		labelTitlePacket.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));

		labelPacketImage = new Label(detailComposite, SWT.NONE);
		labelPacketImage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false));

		labelPacketText = new Label(detailComposite, SWT.WRAP);
		labelPacketText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// row 2
		Label labelSeparator1 = new Label(detailComposite, SWT.NONE);
		labelSeparator1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1));

		labelPacketPath = new Label(detailComposite, SWT.WRAP);
		labelPacketPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// row 3
		Label labelSeparator2 = new Label(detailComposite, SWT.NONE);
		labelSeparator2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1));

		labelPacketDetail = new Label(detailComposite, SWT.WRAP);
		labelPacketDetail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		// row 4
		Label labelTitleFile = new Label(detailComposite, SWT.NONE);
		labelTitleFile.setText(Msg.getString("PacketInfo.LabelFile")); //$NON-NLS-1$
		labelTitleFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		labelFileImage = new Label(detailComposite, SWT.NONE);
		labelFileImage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false));

		labelFileText = new Label(detailComposite, SWT.WRAP);
		labelFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// row 5
		Label labelTitleSample = new Label(detailComposite, SWT.NONE);
		labelTitleSample.setText(Msg.getString("PacketInfo.LabelSample")); //$NON-NLS-1$
		labelTitleSample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));

		labelSampleImage = new Label(detailComposite, SWT.NONE);
		labelSampleImage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false));

		labelSampleText = new Label(detailComposite, SWT.WRAP);
		labelSampleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

	}

	protected void createFileList(Composite parent) {
		Composite sampleComposite = new Composite(parent, SWT.NONE);
		sampleComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sampleComposite.setLayout(new GridLayout(1, false));

		fileObjectsViewer = new ObjectListViewer(sampleComposite, SWT.NONE,
				SWT.NONE);
		fileObjectsViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		fileObjectsViewer.setRelationProvider(fileRelationProvider);

		fileObjectsViewer.addColumnImage("", null, 40, SWT.NONE); //$NON-NLS-1$
		fileObjectsViewer.addColumnText("", "progressLabel", 50, SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		fileObjectsViewer.addColumnText(
				Msg.getString("PacketInfo.TableFilesColumnName"), "name", 150, //$NON-NLS-1$ //$NON-NLS-2$
				SWT.NONE);
		fileObjectsViewer.addColumnText(
				Msg.getString("PacketInfo.TableFilesColumnFile"), "workFile", //$NON-NLS-1$ //$NON-NLS-2$
				200, SWT.NONE);

		// Opening a row hands its first selected file to SamplingTools; an IOException is shown in
		// the report strip with the file name as context.
		fileObjectsViewer.getTableViewer().addOpenListener(
				new IOpenListener() {
					public void open(OpenEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						onPacketFileOpenTrusted((IPacketFile) selection
								.getFirstElement());
					}
				});
		fileObjectsViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						// Selections whose first element is not a file, such as an empty
						// selection, are ignored, and reselecting the already active file does
						// nothing.
						if (selection.getFirstElement() instanceof IPacketFile) {
							IPacketFile packetFile = (IPacketFile) selection
									.getFirstElement();
							// changed?
							if (getPacketFile() == null
									|| !getPacketFile().equals(packetFile)) {
								// For a file with samples, its first sample is looked up in the
								// packet's full sample list, and that position is passed to the
								// viewer as the page index. Example: file A holds 3 samples and
								// file B holds 2, so selecting B finds B's first sample at
								// position 3 and calls selectPage(3). If the sample is not found,
								// nothing changes. A file without samples becomes the active file
								// directly.
								if (!packetFile.getSamples().isEmpty()) {
									IPacketSample startPacketSample = (IPacketSample) packetFile
											.getSamples().get(0);
									int i = 0;
									for (IPacketSample sample : getPacket()
											.getTotalSamples()) {
										if (sample.equals(startPacketSample)) {
											getPacketViewer().selectPage(i);
											break;
										}
										i++;
									}
								} else {
									// select virtual packet file / document
									setPacketFile(packetFile);
								}
							}
						}
					}
				});
	}

	/**
	 * The report strip sits at the top and does not take vertical space; its cancel action reaches
	 * onCancel.
	 */
	protected void createReporter(Composite parent) {
		reporter = new ReporterViewer(parent, SWT.NONE);
		reporter.setCancelSupported(true);

		reporter.addCancelListener(new ICancelListener() {
			public void cancel() {
				onCancel();
			}
		});

		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		reporter.getControl().setLayoutData(gd);
	}

	/**
	 * Wraps the built widget in its own composite aligned to the end of the row, so the toolbar
	 * sits at the right.
	 */
	private IWidgetItem createToolbar(Composite parent,
			IWidgetDefinition definition) {
		Composite widgetParent = new Composite(parent, SWT.NONE);
		widgetParent.setLayout(new GridLayout());
		widgetParent.setLayoutData(new GridData(SWT.END, SWT.NONE, true, false));
		IWidgetItem widgetItem = WidgetTools.build(null, widgetParent,
				definition, null);
		return widgetItem;
	}

	/**
	 * Does nothing when no document is set, so setDocument can call it before the first document
	 * arrives.
	 */
	protected void disarmPacket() {
		IPacket packet = getPacket();
		if (packet == null) {
			return;
		}
		packet.removeNotificationListener(AttributeChangedEvent.ID,
				listenPacketChange);
		packet.removeReporter(this);
	}

	public String getIconName() {
		return "icons/packet_info"; //$NON-NLS-1$
	}

	/**
	 * Placeholder icon for empty slots; it reads the display from control, so it needs
	 * createComponent to have run.
	 */
	protected Image getImageNA() {
		Image image = SWTTools.getImage("icons/packet_info_na", //$NON-NLS-1$
				getClass(), null, EnumIconSize.MEDIUM, control.getDisplay(),
				true);
		return image;
	}

	public String getLabelPrefix() {
		return Msg.getString("PacketInfo.Label"); //$NON-NLS-1$
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W");//$NON-NLS-1$
	}

	/**
	 * The packet is the document's implementation object, and the method returns null while no
	 * document is set.
	 */
	protected IPacket getPacket() {
		IDocument document = getDocument();
		if (document == null) {
			return null;
		}
		return (IPacket) document.getImpl();
	}

	/**
	 * @return The packet file currently active in the info area. May be
	 *         different from the {@link #getPacketSample()}.
	 */
	protected IPacketFile getPacketFile() {
		return packetFile;
	}

	/**
	 * @return The packet sample currently active in the info area.
	 */
	protected IPacketSample getPacketSample() {
		return packetSample;
	}

	/**
	 * @return The current packet viewer processor.
	 */
	protected PacketViewer getPacketViewer() {
		// setSubject stores only a PacketViewer or null, so this cast holds for subjects set
		// through it.
		return (PacketViewer) getSubject();
	}

	/**
	 * Cancels whatever task the packet is running; it dereferences the packet, so a document must
	 * be set.
	 */
	protected void onCancel() {
		IPacket packet = getPacket();
		packet.cancelActiveTask(null);
	}

	/**
	 * The event's contents are not inspected, so any attribute change refreshes all labels through
	 * Toolkit.invokeNow.
	 */
	protected void onPacketChanged(AttributeChangedEvent event) {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				updateViewDetailInfo();
			}
		});
	}

	protected void onPacketFileOpenTrusted(IPacketFile packetFile) {
		try {
			SamplingTools.openTrustedViewer(packetFile);
		} catch (IOException e) {
			reportError(packetFile.getName(), e.getMessage(), e, 0);
		}
	}

	/**
	 * Handle subject changes in the packet viewer.
	 * 
	 * @param event
	 */
	protected void onSubjectChanged(AttributeChangedEvent event) {
		// The page check runs later through invokeLater. A missing viewer clears only the sample
		// and keeps the active file. A current page that is not a PacketEntry leaves both sample
		// and file as they were.
		Toolkit.get().invokeLater(new Runnable() {
			public void run() {
				if (getPacketViewer() == null) {
					setPacketSample(null);
				} else {
					Object page = ((PacketViewerPage) getPacketViewer()
							.getCurrentPage()).getImpl();
					// relevant for regular pages only (other classes than
					// document page)
					if (page instanceof PacketEntry) {
						PacketEntry packetEntry = (PacketEntry) page;
						setPacketSample(packetEntry.getSample());
					}
				}
				updateViewDetailInfo();
			}
		});
	}

	/**
	 * IReporter API
	 */
	public IProgressMonitor reportActivityStart(IMessage message, int style) {
		// Before the report strip exists, callers still get a usable monitor: a fresh ReportStatus
		// that has already been entered.
		if (reporter != null) {
			return reporter.reportActivityStart(message, style);
		}
		ReportStatus progress = new ReportStatus(null);
		progress.enter();
		return progress;
	}

	/**
	 * IReporter API
	 */
	public void reportError(String context, String message, Throwable e,
			int priority) {
		// Errors reported before createComponent are dropped; the two methods below behave the
		// same way.
		if (reporter != null) {
			reporter.reportError(context, message, e, priority);
		}
	}

	/**
	 * IReporter API
	 */
	public void reportMessage(String title, String message, int priority) {
		if (reporter != null) {
			reporter.reportMessage(title, message, priority);
		}
	}

	/**
	 * IReporter API
	 */
	public void reportStatus(String message, int priority) {
		if (reporter != null) {
			reporter.reportStatus(message, priority);
		}
	}

	@Override
	protected void setDocument(IDocument document) {
		// listen to master packet
		disarmPacket();
		// disarmPacket must run before this call because it finds the old packet through
		// getDocument. After this call, getPacket returns the new one. No view refresh happens
		// here.
		super.setDocument(document);
		if (document != null) {
			armPacket();
		}
	}

	/**
	 * Set the current packet file to use
	 * 
	 * @param packetFile
	 */
	protected void setPacketFile(IPacketFile packetFile) {
		// Comparison is by identity. Setting the same file keeps the sample, while switching files
		// clears the sample so the labels never show a sample from a different file.
		if (this.packetFile == packetFile) {
			return;
		}
		this.packetFile = packetFile;
		this.packetSample = null;
	}

	/**
	 * Set the current packet sample to use.
	 * 
	 * @param packetSample
	 */
	protected void setPacketSample(IPacketSample packetSample) {
		// A null sample leaves the active file untouched. A non-null sample pulls its own file in,
		// so file and sample stay consistent.
		if (packetSample == this.packetSample) {
			return;
		}
		// did change
		this.packetSample = packetSample;
		if (this.packetSample != null) {
			this.packetFile = this.packetSample.getPacketFile();
		}
	}

	@Override
	protected void setSubject(IProcessor subject) {
		// Messages in the report strip are cleared on every subject change.
		if (reporter != null) {
			reporter.clear();
		}
		if (subject instanceof PacketViewer) {
			super.setSubject(subject);
			// The current page is expected to be a PacketViewerPage. Document pages carry no
			// PacketEntry and leave the sample unchanged.
			Object page = ((PacketViewerPage) getPacketViewer()
					.getCurrentPage()).getImpl();
			// relevant for regular pages only (other classes than document
			// page)
			if (page instanceof PacketEntry) {
				PacketEntry packetEntry = (PacketEntry) page;
				setPacketSample(packetEntry.getSample());
			}
		} else {
			// Any other subject, including null, is stored as null. The active file is cleared,
			// and the sample with it only when a file was active.
			setPacketFile(null);
			super.setSubject(null);
		}
	}

	/**
	 * Feeds the current packet, possibly null, into the table before refreshing the labels.
	 */
	protected void updateView() {
		if (control == null || control.isDisposed()) {
			return;
		}
		fileObjectsViewer.setValue(getPacket());
		updateViewDetailInfo();
	}

	/**
	 * Rebuilds three label groups (packet, file, sample) from current state, refreshes the table,
	 * and relays out the panel.
	 */
	protected void updateViewDetailInfo() {
		if (control == null || control.isDisposed()) {
			return;
		}

		// packet info
		IPacket packet = getPacket();
		String labelText;
		String labelPath;
		String labelDetail;
		Image packetImage;
		if (packet == null) {
			labelText = Msg.getString("PacketInfo.NoDocument"); //$NON-NLS-1$
			labelPath = Msg.getString("PacketInfo.LabelPacketPathEmpty"); //$NON-NLS-1$
			labelDetail = ""; //$NON-NLS-1$
			packetImage = getImageNA();
		} else {
			labelText = packet.getLabel();
			labelPath = packet.getWorkFile().getAbsolutePath();
			packetImage = SWTTools.getImage(packet.getIconName(), getClass(),
					null, EnumIconSize.MEDIUM, control.getDisplay(), true);
			int totalPageCount = packet.getTotalPageCount();
			// A page count of zero selects the XML message, which gets three arguments instead of
			// four. Example: 2 files, 0 pages, 10 samples and 7 accepted give {2, 10, 7}; with 5
			// pages the other message gets {2, 5, 10, 7}.
			if (totalPageCount == 0) {
				labelDetail = Msg.getString("PacketInfo.LabelPacketDetailXML", //$NON-NLS-1$
						new Object[] { packet.getPacketFiles().size(),
								packet.getTotalSampleCount(),
								packet.getTotalSampleAcceptedCount() });
			} else {
				labelDetail = Msg.getString("PacketInfo.LabelPacketDetail", //$NON-NLS-1$
						new Object[] { packet.getPacketFiles().size(),
								totalPageCount, packet.getTotalSampleCount(),
								packet.getTotalSampleAcceptedCount() });
			}
		}
		labelPacketText.setText(labelText);
		labelPacketPath.setText(labelPath);
		labelPacketDetail.setText(labelDetail);
		labelPacketImage.setImage(packetImage);

		// File info
		IPacketFile packetFile = getPacketFile();
		String labelTextFile;
		Image fileImage;
		// With no active file, the table selection is cleared as well.
		if (packetFile == null) {
			labelTextFile = ""; //$NON-NLS-1$
			fileImage = getImageNA();
			fileObjectsViewer.setSingleSelection(null);
		} else {
			labelTextFile = packetFile.getLabel();
			fileImage = SWTTools.getImage(packetFile.getIconName(), getClass(),
					null, EnumIconSize.MEDIUM, control.getDisplay(), true);
			fileObjectsViewer.setSingleSelection(packetFile);
			// Scrolls so the active file's row is the top visible row, using its position in the
			// packet's file list.
			fileObjectsViewer.getTableViewer().getTable().setTopIndex(
					getPacket().getPacketFiles().indexOf(packetFile));
		}

		// Refresh re-reads the row values from the packet, so columns change even when the row set
		// has not.
		fileObjectsViewer.getTableViewer().refresh();
		labelFileText.setText(labelTextFile);
		labelFileImage.setImage(fileImage);

		// Sample info
		IPacketSample packetSample = getPacketSample();
		String labelTextSample;
		Image sampleImage;
		if (packetSample == null) {
			labelTextSample = ""; //$NON-NLS-1$
			sampleImage = getImageNA();
		} else {
			// getIndex is zero-based and the label shows it one-based: index 4 displays as 5.
			int sampleIndex = packetSample.getIndex() + 1;
			EnumSampleState state = packetSample.getState();
			sampleImage = SWTTools.getImage(state.getIconName(), getClass(),
					null, EnumIconSize.MEDIUM, control.getDisplay(), true);
			int pageCount = packetSample.getPacketFile().getPageCount();
			// Files without pages use the XML text, which omits the page count, the same split as
			// for the packet above.
			if (packetSample.getPacketFile().getPageCount() == 0) {
				labelTextSample = Msg.getString("PacketInfo.TextSampleXML", //$NON-NLS-1$
						new Object[] { sampleIndex, state.getLabel() });
			} else {
				labelTextSample = Msg.getString("PacketInfo.TextSample", //$NON-NLS-1$
						new Object[] { sampleIndex, pageCount, state.getLabel() });
			}
		}
		labelSampleText.setText(labelTextSample);
		labelSampleImage.setImage(sampleImage);

		// Relayout is needed because the wrapped texts and icons above may have changed size.
		control.layout();
		// While the packet's state is not final, every refresh calls activate(), including the
		// refresh triggered by each attribute change.
		if (getPacket() != null
				&& getPacket().getState().isFinal() == false) {
			// automatically activate...
			activate();
		}
	}
}
