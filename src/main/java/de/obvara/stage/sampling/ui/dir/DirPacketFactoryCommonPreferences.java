/*
 * Edits three settings in the preferences node named after DirPacketImplementation: an input file
 * marker, a publish file marker, and the class name of the comparator used to order packet files.
 * The two marker fields are filled from the stored values while createControl builds them. The
 * comparator combo is filled in basicUpdateView instead, which rebuilds a comparator from its
 * stored class name and picks the matching item of a lazily built domain. pageCommit turns the
 * selected item back into a class name, stores all three values and then calls preferencesRestore
 * on the environment.
 */
package de.obvara.stage.sampling.ui.dir;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.PacketFileComparator;
import de.obvara.stage.sampling.packet.model.PacketFileModifiedComparator;
import de.obvara.stage.sampling.packet.model.PacketFileNameComparator;
import de.obvara.stage.sampling.packet.model.PacketFileNumberingComparator;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DirPacketFactoryCommonPreferences extends CommonPreferencesPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cComparator;

	/**
	 * Created once by getComparators and reused, so the combo input and the selection read in
	 * pageCommit refer to the same items.
	 */
	private Domain<PacketFileComparator> comparators;

	private Text cInputFileMarker;

	private Text cPublishFileMarker;

	public DirPacketFactoryCommonPreferences() {
		super(Msg.getString("DirPacketFactoryCommonPreferences.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Stays null when the comparator cannot be created, in which case the combo gets a
		// selection array holding only null.
		DomainItem selected = null;
		try {
			// The "comparator" key holds a class name written by pageCommit; its default here is
			// null.
			PacketFileComparator comparator = (PacketFileComparator) ObjectTools
					.createObject(getPreferences().get(
							"comparator", null), //$NON-NLS-1$
							PacketFileComparator.class, null);
			selected = getComparators().findItemOrDefault(comparator);
		} catch (ObjectCreationException ex) {
			// leave the selection empty
		}
		cComparator.setInput(getComparators());
		JFaceTools.setSelection(cComparator, new Object[] { selected });
	}

	public void createControl(Composite parent) {
		Composite composite = createControlScrolledPanel(parent, 2);
		{
			Group group = new Group(composite, SWT.NONE);
			group.setText(Msg
					.getString("DirPacketFactoryCommonPreferences.FileMarkers"));//$NON-NLS-1$
			GridLayout layout = new GridLayout(2, false);
			SWTTools.configureLayout(layout, true);
			group.setLayout(layout);
			group.setLayoutData(new GridData(SWT.FILL,
					SWT.NONE, true, false, 2, 1));

			Label label = new Label(group, SWT.NONE);
			label.setText(Msg
					.getString("DirPacketFactoryCommonPreferences.InputFileMarker.label")); //$NON-NLS-1$
			cInputFileMarker = new Text(group, SWT.BORDER);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			cInputFileMarker.setLayoutData(layoutData);
			// Unlike the comparator, the markers are read while the controls are built, with an
			// empty string when a key is missing.
			String root = getPreferences().get(
					"inputFileMarker", ""); //$NON-NLS-1$ //$NON-NLS-2$
			cInputFileMarker.setText(root);

			label = new Label(group, SWT.NONE);
			label.setText(Msg
					.getString("DirPacketFactoryCommonPreferences.PublishFileMarker.label")); //$NON-NLS-1$
			cPublishFileMarker = new Text(group, SWT.BORDER);
			layoutData = new GridData(GridData.FILL_HORIZONTAL);
			cPublishFileMarker.setLayoutData(layoutData);
			root = getPreferences().get(
					"publishFileMarker", ""); //$NON-NLS-1$ //$NON-NLS-2$
			cPublishFileMarker.setText(root);
		}
		{
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false,
					false));
			label.setText(Msg
					.getString("DirPacketFactoryCommonPreferences.comparatorLabel.text")); //$NON-NLS-1$
			cComparator = new ComboViewer(composite, SWT.READ_ONLY
					| SWT.DROP_DOWN);
			cComparator.getControl()
					.setLayoutData(
							new GridData(SWT.FILL, SWT.NONE, true, false));
			cComparator.setContentProvider(new EnumerationContentProvider());
			cComparator.setLabelProvider(new EnumerationLabelProvider());

		}

	}

	protected IPreferences createPreferences() {
		return SamplingEnvironment.get().getPreferences()
				.node(DirPacketImplementation.class.getName());
	}

	protected Domain<PacketFileComparator> getComparators() {
		if (comparators == null) {
			comparators = new Domain<PacketFileComparator>();
			// Neither null nor new items are allowed, so the list is fixed to the three
			// comparators added below, with the name comparator marked as default.
			comparators.setNullable(false);
			comparators.setExtendable(false);
			comparators.createItem(new PacketFileModifiedComparator());
			comparators.createItem(new PacketFileNameComparator()).setDefault();
			comparators.createItem(new PacketFileNumberingComparator());
			comparators.sort();
		}
		return comparators;
	}

	@Override
	protected boolean pageCommit() {
		// Stays null when the combo has no selection, and that null is then put under
		// "comparator".
		String comparatorClassname = null;
		DomainItem item = (DomainItem) ((IStructuredSelection) cComparator
				.getSelection()).getFirstElement();
		if (item != null) {
			// Stores the runtime class name, for example the class of PacketFileNameComparator,
			// which basicUpdateView later hands to ObjectTools to create a new instance.
			comparatorClassname = ((PacketFileComparator) item.getObject())
					.getClass().getName();
		}
		getPreferences().put("comparator", //$NON-NLS-1$
				comparatorClassname);
		getPreferences().put("inputFileMarker", //$NON-NLS-1$
				cInputFileMarker.getText());
		getPreferences().put("publishFileMarker", //$NON-NLS-1$
				cPublishFileMarker.getText());
		// Called only after all three values have been put.
		SamplingEnvironment.get().preferencesRestore();
		return super.pageCommit();
	}

}
