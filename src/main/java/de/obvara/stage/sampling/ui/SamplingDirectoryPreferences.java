/*
 * Builds a preferences page for the directories, intervals and file handling switches used by
 * sampling. createControl lays out two interval fields in a group, five directory selectors and
 * two check boxes; basicUpdateView fills them from the "environment" and "monitor" preference
 * nodes, and pageCommit writes them back to the same keys. The widget fields are null until
 * createControl has run, so both other methods need it to have run first.
 */
package de.obvara.stage.sampling.ui;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Directory preferences page.
 */
public class SamplingDirectoryPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Directory selectors for the input, work, rejected, error and output settings; each stores
	 * its text under a matching key in the "environment" node.
	 */
	private FileSelector input;

	private FileSelector work;

	private FileSelector rejected;

	private FileSelector error;

	private FileSelector output;

	private BooleanViewer cKeepLastModified;

	private BooleanViewer cCollisionHandling;

	private IntegerViewer cUpdateInterval;

	private IntegerViewer cChangeTrackInterval;

	public SamplingDirectoryPreferences() {
		super(Msg.getString("SamplingDirectoryPreferences.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// The base class update runs before this page's own values are loaded.
		super.basicUpdateView();
		// The node is looked up once and reused for every environment key read below.
		IPreferences environment = getPreferences().node("environment"); //$NON-NLS-1$
		cCollisionHandling.setValue(environment.getBoolean("errorOnCollision", //$NON-NLS-1$
				false));
		cKeepLastModified.setValue(environment.getBoolean("keepLastModified", //$NON-NLS-1$
				false));
		// Interval values come from the separate "monitor" node, with 1000 and 500 shown when
		// nothing is stored.
		int value = getPreferences().node("monitor").getInt("updateInterval", //$NON-NLS-1$ //$NON-NLS-2$
				1000);
		cUpdateInterval.setValue(value);
		value = getPreferences().node("monitor").getInt("changeTrackInterval", //$NON-NLS-1$ //$NON-NLS-2$
				500);
		cChangeTrackInterval.setValue(value);
		// Each directory defaults to an empty string when its key is missing; the value is handed
		// to the selector as stored.
		String sValue = environment.get("inputDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		input.setValue(sValue);
		sValue = environment.get("workDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		work.setValue(sValue);
		sValue = environment.get("outputDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		output.setValue(sValue);
		sValue = environment.get("rejectedDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		rejected.setValue(sValue);
		sValue = environment.get("errorDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
		error.setValue(sValue);
	}

	public void createControl(Composite parent) {
		Composite cPage = createControlScrolledPanel(parent, 2);
		{
			// The intervals group spans both page columns and has its own two-column grid, so its
			// labels and fields align inside the group.
			Group cGroup = new Group(cPage, SWT.NONE);
			cGroup.setText(Msg
					.getString("SamplingDirectoryPreferences.Intervals.label")); //$NON-NLS-1$
			GridLayout layout = new GridLayout(2, false);
			GridLayoutTools.configureLayout(layout, true);
			cGroup.setLayout(layout);
			cGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,
					2, 1));
			{
				Label lLabel = new Label(cGroup, SWT.NONE);
				lLabel.setText(Msg
						.getString("SamplingDirectoryPreferences.UpdateInterval.label")); //$NON-NLS-1$
				cUpdateInterval = new IntegerViewer(cGroup, SWT.BORDER);
				cUpdateInterval.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
			{
				Label lLabel = new Label(cGroup, SWT.NONE);
				lLabel.setText(Msg
						.getString("SamplingDirectoryPreferences.ChangeTrackInterval.label")); //$NON-NLS-1$
				cChangeTrackInterval = new IntegerViewer(cGroup, SWT.BORDER);
				cChangeTrackInterval.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
		}
		{
			new Label(cPage, SWT.NONE).setText(Msg
					.getString("SamplingDirectoryPreferences.LabelInput")); //$NON-NLS-1$
			// Each selector is set up the same way: variables are allowed and a directory is
			// queried, not a file.
			input = new FileSelector(cPage, SWT.NONE);
			input.setSupportVariables(true);
			input.setQueryDirectory(true);
			input.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			new Label(cPage, SWT.NONE).setText(Msg
					.getString("SamplingDirectoryPreferences.LabelWork")); //$NON-NLS-1$
			work = new FileSelector(cPage, SWT.NONE);
			work.setSupportVariables(true);
			work.setQueryDirectory(true);
			work.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			new Label(cPage, SWT.NONE).setText(Msg
					.getString("SamplingDirectoryPreferences.LabelOutput")); //$NON-NLS-1$
			output = new FileSelector(cPage, SWT.NONE);
			output.setSupportVariables(true);
			output.setQueryDirectory(true);
			output.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			new Label(cPage, SWT.NONE).setText(Msg
					.getString("SamplingDirectoryPreferences.LabelRejected")); //$NON-NLS-1$
			rejected = new FileSelector(cPage, SWT.NONE);
			rejected.setSupportVariables(true);
			rejected.setQueryDirectory(true);
			rejected.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			new Label(cPage, SWT.NONE).setText(Msg
					.getString("SamplingDirectoryPreferences.LabelError")); //$NON-NLS-1$
			error = new FileSelector(cPage, SWT.NONE);
			error.setSupportVariables(true);
			error.setQueryDirectory(true);
			error.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		{
			// These BooleanViewer controls carry their own text and span both columns, so no
			// separate label is created.
			cCollisionHandling = new BooleanViewer(cPage, SWT.NONE);
			cCollisionHandling.setText(Msg
					.getString("SamplingDirectoryPreferences.LabelCollision")); //$NON-NLS-1$
			cCollisionHandling.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
		{
			cKeepLastModified = new BooleanViewer(cPage, SWT.NONE);
			cKeepLastModified
					.setText(Msg
							.getString("SamplingDirectoryPreferences.keepLastModified.label")); //$NON-NLS-1$
			cKeepLastModified.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
	}

	protected IPreferencesSupport getPreferencesSupport() {
		return SamplingEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// The keys written here are the same ones basicUpdateView reads, split between the
		// "environment" node and the "monitor" node.
		IPreferences environment = getPreferences().node("environment"); //$NON-NLS-1$
		environment.put("inputDirectory", input.stringValue());
		environment.put("workDirectory", work.stringValue());
		environment.put("outputDirectory", output.stringValue());
		environment.put("rejectedDirectory", rejected.stringValue());
		environment.put("errorDirectory", error.stringValue());
		// The switches are stored with putBoolean, while the directory strings and the interval
		// integers use put.
		environment.putBoolean("errorOnCollision",
				cCollisionHandling.booleanValue());
		environment.putBoolean("keepLastModified",
				cKeepLastModified.booleanValue());
		IPreferences monitorNode = getPreferences().node("monitor");
		monitorNode.put("updateInterval", cUpdateInterval.intValue());
		monitorNode.put("changeTrackInterval", cChangeTrackInterval.intValue());
		// The base class commit runs last, after every value has been put, and its result is
		// returned unchanged.
		return super.pageCommit();
	}

}
