/*
 * Builds a preferences page that shows and edits general sampling settings: packet limits,
 * attachment patterns, the file filter, several on/off switches, the packet implementation class
 * and the packet sort order. createControl builds the widgets, basicUpdateView copies stored
 * values into them, and pageCommit writes the widget values back. Most values live in the
 * "environment" preference node, but the comparator and implementation class names are stored
 * directly on the root preferences. The two lazily built domains serve as combo input and also
 * give meaning to the combo selections read back on commit.
 */
package de.obvara.stage.sampling.ui;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.bok.BOKPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.csv.CSVPacketImplementation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.PacketComparator;
import de.obvara.stage.sampling.packet.model.PacketModifiedComparator;
import de.obvara.stage.sampling.packet.model.PacketNameComparator;
import de.obvara.stage.sampling.packet.model.PacketNumberingComparator;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.NumberViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Common preferences page.
 */
public class SamplingCommonPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cTrustedEnvironment;

	private Button cFilterRegex;

	private Button cFilterShow;

	private Text cFilterPattern;

	private Button cAutoOpen;

	private Button cAutoRelease;

	private Button cValidateBeforePublish;

	private Button cAutoClose;

	private NumberViewer cMaxPacketFiles;

	private NumberViewer cMaxPages;

	private NumberViewer cMaxPendingPackets;

	private NumberViewer cMaxOpenPackets;

	private Text cPacketFileAttachments;

	private Text cPacketAttachments;

	/**
	 * Built once by getDomainComparators and used as the input of cComparator, so every selection
	 * read from that combo is an item of this domain whose object is a PacketComparator.
	 */
	private Domain<PacketComparator> domainComparators;

	/**
	 * Built once by getDomainImplementations and used as the input of cImplementation, so selected
	 * items carry a Class object that pageCommit turns into a stored class name.
	 */
	private Domain<Class> domainImplementations;

	private ComboViewer cImplementation;

	private ComboViewer cComparator;

	public SamplingCommonPreferences() {
		super(Msg.getString("SamplingCommonPreferences.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// Runs the base class update first, then fills this page's widgets; the widget fields are
		// null until createControl has run, so this method needs it to have run first.
		super.basicUpdateView();

		// The second argument of each get call is the value shown when the key is missing;
		// pageCommit writes back whatever the widget holds, so the first commit stores these
		// defaults.
		cPacketAttachments.setText(getPreferences().node("environment").get( //$NON-NLS-1$
				"packetAttachments", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike packetAttachments, which starts empty, this field starts with a
		// semicolon-separated list of file extensions when nothing is stored yet.
		cPacketFileAttachments.setText(getPreferences().node("environment").get( //$NON-NLS-1$
				"packetFileAttachments", //$NON-NLS-1$
				".p7s;.pkcs7;.pkcs#7;.log;.jpl;.txt;.tv;.xml")); //$NON-NLS-1$
		// The same local is reused for each integer setting, read and shown in turn.
		int value = getPreferences().node("environment").getInt( //$NON-NLS-1$
				"maxPendingPackets", 3); //$NON-NLS-1$
		cMaxPendingPackets.setValue(value);
		value = getPreferences().node("environment").getInt( //$NON-NLS-1$
				"maxOpenPackets", 3); //$NON-NLS-1$
		cMaxOpenPackets.setValue(value);
		value = getPreferences().node("environment").getInt( //$NON-NLS-1$
				"maxPacketFiles", 250); //$NON-NLS-1$
		cMaxPacketFiles.setValue(value);
		// A stored or default value of -1 is passed to the viewer unchanged; no range is checked
		// on reading or on commit.
		value = getPreferences().node("environment").getInt("maxPages", -1); //$NON-NLS-1$ //$NON-NLS-2$
		cMaxPages.setValue(value);
		String sValue = getPreferences().node("environment").get( //$NON-NLS-1$
				"filterPattern", ""); //$NON-NLS-1$ //$NON-NLS-2$
		cFilterPattern.setText(sValue);
		cFilterRegex.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"filterRegex", false)); //$NON-NLS-1$
		cFilterShow.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"filterShow", true)); //$NON-NLS-1$
		// The "trusted" key defaults to true, as do filterShow, validateBeforePublish and
		// autoClose; the other switches default to false.
		cTrustedEnvironment.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"trusted", true)); //$NON-NLS-1$
		cAutoOpen.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"autoOpen", false)); //$NON-NLS-1$
		cValidateBeforePublish
				.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
						"validateBeforePublish", true)); //$NON-NLS-1$
		cAutoRelease.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"autoRelease", false)); //$NON-NLS-1$
		cAutoClose.setSelection(getPreferences().node("environment").getBoolean( //$NON-NLS-1$
				"autoClose", true)); //$NON-NLS-1$
		{
			// Stays null if the stored comparator cannot be created, and the null is passed on to
			// setSelection.
			DomainItem selectedItem = null;
			try {
				// The stored value is a class name, as written by pageCommit, read from the root
				// preferences rather than the "environment" node; it is passed to createObject
				// with PacketComparator.class.
				PacketComparator currentComparator = (PacketComparator) ObjectTools
						.createObject(
								getPreferences().get("packetComparator", null), PacketComparator.class, null); //$NON-NLS-1$
				selectedItem = getDomainComparators().findItemOrDefault(
						currentComparator);
			} catch (ObjectCreationException e) {
				// no selection if the stored comparator can't be created
			}
			// The input is set before the selection so that the item to select belongs to the
			// combo's current elements.
			cComparator.setInput(getDomainComparators());
			JFaceTools.setSelection(cComparator, selectedItem);
		}
		{
			DomainItem selectedItem = null;
			try {
				// If no implementation is stored, the DirPacketImplementation class name is used,
				// so a fresh setup preselects that entry.
				Class currentClass = ClassTools.createClass(getPreferences()
						.get("implementation", //$NON-NLS-1$
								DirPacketImplementation.class.getName()),
						CommonPacketImplementation.class, null);
				selectedItem = getDomainImplementations().findItemOrDefault(
						currentClass);
			} catch (ObjectCreationException e) {
				// no selection if the stored implementation can't be loaded
			}
			cImplementation.setInput(getDomainImplementations());
			JFaceTools.setSelection(cImplementation, selectedItem);
		}
	}

	public void createControl(Composite parent) {
		// The panel has two grid columns; each block below adds one label and one control, or a
		// single control spanning both columns, so the block order is the row order on screen.
		Composite cPage = createControlScrolledPanel(parent, 2);
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.Implementation.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			cImplementation = new ComboViewer(cPage, SWT.SINGLE | SWT.READ_ONLY);
			cImplementation.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
			cImplementation
					.setContentProvider(new EnumerationContentProvider());
			cImplementation.setLabelProvider(new EnumerationLabelProvider());
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.PacketAttachments.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cPacketAttachments = new Text(cPage, SWT.BORDER);
			cPacketAttachments.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.PacketFileAttachments.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			cPacketFileAttachments = new Text(cPage, SWT.BORDER);
			cPacketFileAttachments.setLayoutData(new GridData(SWT.FILL,
					SWT.NONE, true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.MaxPendingPackets.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cMaxPendingPackets = new IntegerViewer(cPage, SWT.BORDER);
			cMaxPendingPackets.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.MaxOpenPackets.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cMaxOpenPackets = new IntegerViewer(cPage, SWT.BORDER);
			cMaxOpenPackets.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.MaxPacketFiles.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cMaxPacketFiles = new IntegerViewer(cPage, SWT.BORDER);
			cMaxPacketFiles.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.MaxPages.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cMaxPages = new IntegerViewer(cPage, SWT.BORDER);
			cMaxPages.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(Msg.getString("SamplingCommonPreferences.FilterPattern.label")); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cFilterPattern = new Text(cPage, SWT.BORDER);
			cFilterPattern.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
		}
		{
			// The empty label fills the left column so that the check box lines up with the other
			// controls in the right column.
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(""); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cFilterRegex = new Button(cPage, SWT.CHECK);
			cFilterRegex.setText((Msg.getString("SamplingCommonPreferences.UserRegularExpression.label"))); //$NON-NLS-1$
			cFilterRegex.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
		}
		{
			Label lLabel = new Label(cPage, SWT.NONE);
			lLabel.setText(""); //$NON-NLS-1$
			lLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			cFilterShow = new Button(cPage, SWT.CHECK);
			cFilterShow.setText((Msg.getString("SamplingCommonPreferences.ShowFilter.label"))); //$NON-NLS-1$
			cFilterShow
					.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			// No leading label here; the check box takes both columns via the horizontal span of
			// 2.
			cTrustedEnvironment = new Button(cPage, SWT.CHECK);
			cTrustedEnvironment.setText((Msg.getString("SamplingCommonPreferences.TrustedEnvironment.label"))); //$NON-NLS-1$
			cTrustedEnvironment.setLayoutData(new GridData(SWT.FILL,
					SWT.NONE, true, false, 2, 1));
		}
		{
			Label lComparator = new Label(cPage, SWT.NONE);
			lComparator.setText(Msg.getString("SamplingCommonPreferences.comparatorLabel.text")); //$NON-NLS-1$ 
			lComparator.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false,
					false));
			cComparator = new ComboViewer(cPage, SWT.SINGLE | SWT.READ_ONLY);
			cComparator.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
			cComparator.setContentProvider(new EnumerationContentProvider());
			cComparator.setLabelProvider(new EnumerationLabelProvider());
		}
		{
			// The four check boxes from here on each span both columns and do not grab extra
			// width.
			cAutoOpen = new Button(cPage, SWT.CHECK);
			cAutoOpen.setText((Msg.getString("SamplingCommonPreferences.OpenAutomatically.label"))); //$NON-NLS-1$
			cAutoOpen.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
					false, 2, 1));
		}
		{
			cValidateBeforePublish = new Button(cPage, SWT.CHECK);
			cValidateBeforePublish.setText((Msg.getString("SamplingCommonPreferences.ValidateBeforePublish.label"))); //$NON-NLS-1$
			cValidateBeforePublish.setLayoutData(new GridData(SWT.NONE,
					SWT.NONE, false, false, 2, 1));
		}
		{
			cAutoRelease = new Button(cPage, SWT.CHECK);
			cAutoRelease.setText((Msg.getString("SamplingCommonPreferences.PublishAutomatically.label"))); //$NON-NLS-1$
			cAutoRelease.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
					false, 2, 1));
		}
		{
			cAutoClose = new Button(cPage, SWT.CHECK);
			cAutoClose.setText((Msg.getString("SamplingCommonPreferences.CloseAutomatically.label"))); //$NON-NLS-1$
			cAutoClose.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
					false, 2, 1));
		}
	}

	/**
	 * Creates the domain on the first call and returns the same instance afterwards, so the combo
	 * input and later lookups use the same items.
	 */
	protected Domain<PacketComparator> getDomainComparators() {
		if (domainComparators == null) {
			domainComparators = new Domain<PacketComparator>();
			// The modified-time comparator is marked as the domain default.
			domainComparators.createItem(new PacketModifiedComparator())
					.setDefault();
			domainComparators.createItem(new PacketNameComparator());
			domainComparators.createItem(new PacketNumberingComparator());
			domainComparators.sort();
		}
		return domainComparators;
	}

	/**
	 * Lazily builds the list of packet implementations with display labels; the directory-based
	 * one is the default.
	 */
	protected Domain<Class> getDomainImplementations() {
		if (domainImplementations == null) {
			domainImplementations = new Domain<Class>();
			DomainItem item;
			item = domainImplementations
					.createItem(DirPacketImplementation.class);
			item.setDefault();
			// The display labels are set as fixed strings here rather than taken from the message
			// bundle.
			item.setLabel("Verzeichnisbasiert");
			item = domainImplementations.createItem(BOKPacketImplementation.class);
			item.setLabel("BOK Datei");
			item = domainImplementations.createItem(CSVPacketImplementation.class);
			item.setLabel("CSV Datei");
			domainImplementations.sort();
		}
		return domainImplementations;
	}

	protected IPreferencesSupport getPreferencesSupport() {
		return SamplingEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// Each value is written back to the "environment" node under the same key basicUpdateView
		// reads from, so a key renamed in one method must be renamed in the other.
		getPreferences().node("environment").put("maxPendingPackets", //$NON-NLS-1$ //$NON-NLS-2$
				cMaxPendingPackets.intValue());
		getPreferences().node("environment").put("maxOpenPackets", //$NON-NLS-1$ //$NON-NLS-2$
				cMaxOpenPackets.intValue());
		getPreferences().node("environment").put("maxPacketFiles", //$NON-NLS-1$ //$NON-NLS-2$
				cMaxPacketFiles.intValue());
		getPreferences().node("environment").put("maxPages", //$NON-NLS-1$ //$NON-NLS-2$
				cMaxPages.intValue());
		getPreferences().node("environment").put("packetAttachments", //$NON-NLS-1$ //$NON-NLS-2$
				cPacketAttachments.getText());
		getPreferences().node("environment").put("packetFileAttachments", //$NON-NLS-1$ //$NON-NLS-2$
				cPacketFileAttachments.getText());
		getPreferences().node("environment").put("filterPattern", //$NON-NLS-1$ //$NON-NLS-2$
				cFilterPattern.getText());
		getPreferences().node("environment").put("filterRegex", //$NON-NLS-1$ //$NON-NLS-2$
				cFilterRegex.getSelection());
		getPreferences().node("environment").put("filterShow", //$NON-NLS-1$ //$NON-NLS-2$
				cFilterShow.getSelection());
		getPreferences().node("environment").put("trusted", //$NON-NLS-1$ //$NON-NLS-2$
				cTrustedEnvironment.getSelection());
		getPreferences().node("environment").put("autoOpen", //$NON-NLS-1$ //$NON-NLS-2$
				cAutoOpen.getSelection());
		getPreferences().node("environment").put("autoRelease", //$NON-NLS-1$ //$NON-NLS-2$
				cAutoRelease.getSelection());
		getPreferences().node("environment").put("validateBeforePublish", //$NON-NLS-1$ //$NON-NLS-2$
				cValidateBeforePublish.getSelection());
		getPreferences().node("environment").put("autoClose", //$NON-NLS-1$ //$NON-NLS-2$
				cAutoClose.getSelection());
		{
			// The combo's input is the comparator domain, so the first selected element is a
			// DomainItem, or null when nothing is selected.
			DomainItem item = ((DomainItem) ((IStructuredSelection) cComparator
					.getSelection()).getFirstElement());
			// With no selection a null class name is put; otherwise the selected comparator's
			// runtime class name is stored, which basicUpdateView later hands to createObject.
			String comparatorClassName = item == null ? null : ((PacketComparator) item
					.getObject()).getClass().getName();
			getPreferences().put("packetComparator", comparatorClassName); //$NON-NLS-1$
		}
		{
			DomainItem item = ((DomainItem) ((IStructuredSelection) cImplementation
					.getSelection()).getFirstElement());
			// With no selection the DirPacketImplementation class name is stored, matching the
			// default used when reading.
			String implementationClassName = (item == null ? DirPacketImplementation.class.getName()
					: ((Class) item.getObject()).getName());
			getPreferences().put("implementation", implementationClassName); //$NON-NLS-1$
		}
		// The base class commit runs after all values have been put, and its result is returned as
		// this page's result.
		return super.pageCommit();
	}

}
