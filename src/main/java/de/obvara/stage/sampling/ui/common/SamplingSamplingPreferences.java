/*
 * Preference page for sampling settings, stored in the "sampling" node of the SamplingEnvironment
 * preferences. createControl builds a master check box plus stacked groups for file counts, sample
 * counts, odd-only filtering, random sampling with cover options and a front-only or
 * front-and-back choice, then refreshes the view. basicUpdateView reads every key, with its
 * default, into the controls. basicUpdateEnablement greys controls out according to the master and
 * random check boxes, and pageCommit writes every control back before asking the environment to
 * restore its preferences.
 */
package de.obvara.stage.sampling.ui.common;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.NumberViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SamplingSamplingPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cIncludeCoverPacket;

	private Button cIncludeCoverPacketFile;

	/**
	 * Master switch whose state drives the enablement of most other sampling controls.
	 */
	private Button cDoSampling;

	private Button cIncludeRandom;

	/**
	 * Only this radio's state is persisted; cFrontBack is always set as its complement.
	 */
	private Button cFrontOnly;

	private Button cFrontBack;

	private Button cOddOnly;

	/**
	 * Every NumberViewer field is built as an IntegerViewer in createControl, which the casts in
	 * pageCommit depend on.
	 */
	private NumberViewer cSamplesMinPacket;

	private NumberViewer cSamplesMinFile;

	private NumberViewer cSamplesPercentPacket;

	private NumberViewer cSamplesPercentFile;

	private NumberViewer cFilesMin;

	private NumberViewer cFilesPercent;

	public SamplingSamplingPreferences() {
		super(Msg.getString("SamplingSamplingPreferences.Title"));
	}

	/**
	 * Enables controls from the live check box states, not from stored preferences, so it is
	 * called after each load and on each toggle. With doSampling on and random off, the cover
	 * boxes are disabled and both front/back radios enabled; with random on it is the reverse.
	 * With doSampling off, every control touched here except the master box ends up disabled. The
	 * file viewers and per-file sample viewers are never changed here.
	 */
	protected void basicUpdateEnablement() {
		boolean doSampling = cDoSampling.getSelection();
		boolean includeRandom = cIncludeRandom.getSelection();
		cSamplesMinPacket.setEnabled(doSampling);
		cSamplesPercentPacket.setEnabled(doSampling);
		cIncludeRandom.setEnabled(doSampling);
		cOddOnly.setEnabled(doSampling);
		cIncludeCoverPacket.setEnabled(doSampling);
		cIncludeCoverPacketFile.setEnabled(doSampling);
		// The branch overrides the two cover check box settings made just above, so their final
		// state depends on both flags.
		if (includeRandom == true) {
			cIncludeCoverPacket.setEnabled(doSampling);
			cIncludeCoverPacketFile.setEnabled(doSampling);
			cFrontBack.setEnabled(false);
			cFrontOnly.setEnabled(false);
		} else {
			cIncludeCoverPacket.setEnabled(false);
			cIncludeCoverPacketFile.setEnabled(false);
			cFrontBack.setEnabled(doSampling);
			cFrontOnly.setEnabled(doSampling);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Defaults used when a key is absent: sampling on, random off, at least 1 file, 100
		// percent of files, front and back.
		boolean doSampling = getPreferences().getBoolean("doSampling", true);
		boolean includeRandom = getPreferences().getBoolean("samplesIncludeRandom",
				false);
		int filesMin = getPreferences().getInt("samplesFilesMin", 1);
		int filesPercent = getPreferences().getInt("samplesFilesPercent", 100);
		int samplesMin = getPreferences().getInt("samplesMin", 2);
		// Falls back to the samplesMin value, itself defaulting to 2. With only samplesMin=5
		// stored, the field shows 5. pageCommit always writes samplesMinPacket, so after one
		// commit the fallback is no longer used.
		int samplesMinPacket = getPreferences().getInt("samplesMinPacket", samplesMin);
		int samplesMinFile = getPreferences().getInt("samplesMinFile", 0);
		int samplesPercent = getPreferences().getInt("samplesPercent", 2);
		// Same fallback as the minimum: samplesPercent, default 2, is used only while
		// samplesPercentPacket is unset.
		int samplesPercentPacket = getPreferences().getInt("samplesPercentPacket",
				samplesPercent);
		int samplesPercentFile = getPreferences().getInt("samplesPercentFile", 0);
		boolean oddOnly = getPreferences().getBoolean("samplesOddOnly", false);
		boolean includeCoverPacket = getPreferences().getBoolean(
				"samplesIncludeCoverPacket", true);
		boolean includeCoverPacketFile = getPreferences().getBoolean(
				"samplesIncludeCoverPacketFile", false);
		boolean frontOnly = getPreferences().getBoolean("samplesFrontOnly", false);
		cIncludeRandom.setSelection(includeRandom);
		cDoSampling.setSelection(doSampling);
		cFrontOnly.setSelection(frontOnly);
		// The two radios are set as a pair so that exactly one is selected after loading.
		cFrontBack.setSelection(!frontOnly);
		cFilesMin.setValue(filesMin);
		cFilesPercent.setValue(filesPercent);
		cSamplesMinPacket.setValue(samplesMinPacket);
		cSamplesMinFile.setValue(samplesMinFile);
		cSamplesPercentPacket.setValue(samplesPercentPacket);
		cSamplesPercentFile.setValue(samplesPercentFile);
		cOddOnly.setSelection(oddOnly);
		cIncludeCoverPacket.setSelection(includeCoverPacket);
		cIncludeCoverPacketFile.setSelection(includeCoverPacketFile);
		// Runs last so enablement matches the check box states just loaded.
		basicUpdateEnablement();
	}

	@Override
	public void createControl(Composite parent) {
		// Single-column panel, so the master check box and each group stack vertically.
		Composite panel = createControlScrolledPanel(parent, 1);
		cDoSampling = new Button(panel, SWT.CHECK);
		cDoSampling.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		cDoSampling.setText(Msg
				.getString("SamplingSamplingPreferences.DoSampling.label"));
		// Both default and normal selection re-run enablement so dependent controls follow the
		// master box at once.
		cDoSampling.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				basicUpdateEnablement();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				basicUpdateEnablement();
			}
		});
		Group group = new Group(panel, SWT.NONE);
		group.setText(Msg.getString("SamplingSamplingPreferences.SampleFiles.label"));
		// Two columns pair each label with its integer viewer on one row.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label label;
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleFilesMin.label"));
		cFilesMin = new IntegerViewer(group, SWT.BORDER);
		cFilesMin.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleFilesPercent.label"));
		cFilesPercent = new IntegerViewer(group, SWT.BORDER);
		cFilesPercent.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		
		group = new Group(panel, SWT.NONE);
		group.setText(Msg.getString("SamplingSamplingPreferences.SampleSamples.label"));
		layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleSamplesMinPacket.label"));
		cSamplesMinPacket = new IntegerViewer(group, SWT.BORDER);
		cSamplesMinPacket.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleSamplesMinFile.label"));
		cSamplesMinFile = new IntegerViewer(group, SWT.BORDER);
		cSamplesMinFile.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleSamplesPercentPacket.label"));
		cSamplesPercentPacket = new IntegerViewer(group, SWT.BORDER);
		cSamplesPercentPacket.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(group, SWT.NONE);
		label.setText(Msg
				.getString("SamplingSamplingPreferences.SampleSamplesPercentFile.label"));
		cSamplesPercentFile = new IntegerViewer(group, SWT.BORDER);
		cSamplesPercentFile.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));

		group = new Group(panel, SWT.NONE);
		group.setText(Msg.getString("SamplingSamplingPreferences.FilterSampling"));
		// A default one-column layout puts each check box on its own row.
		layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cOddOnly = new Button(group, SWT.CHECK);
		cOddOnly.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cOddOnly.setText(Msg
				.getString("SamplingSamplingPreferences.OddOnly.label"));

		group = new Group(panel, SWT.NONE);
		group.setText(Msg.getString("SamplingSamplingPreferences.RandomSampling"));
		layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cIncludeRandom = new Button(group, SWT.CHECK);
		cIncludeRandom.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cIncludeRandom.setText(Msg
				.getString("SamplingSamplingPreferences.IncludeRandom.label"));
		// Toggling random swaps which controls are enabled: the cover options or the front/back
		// radios.
		cIncludeRandom.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				basicUpdateEnablement();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				basicUpdateEnablement();
			}
		});
		cIncludeCoverPacket = new Button(group, SWT.CHECK);
		cIncludeCoverPacket.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		cIncludeCoverPacket.setText(Msg
				.getString("SamplingSamplingPreferences.IncludePacketCover.label"));
		cIncludeCoverPacketFile = new Button(group, SWT.CHECK);
		cIncludeCoverPacketFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		cIncludeCoverPacketFile
				.setText(Msg
						.getString("SamplingSamplingPreferences.IncludePacketFileCover.label"));

		group = new Group(panel, SWT.NONE);
		group.setText(Msg.getString("SamplingSamplingPreferences.FrontBackSampling"));
		layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Radio buttons sharing this group as parent are mutually exclusive in SWT, so selecting
		// one clears the other.
		cFrontOnly = new Button(group, SWT.RADIO);
		cFrontOnly.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cFrontOnly
				.setText(Msg.getString("SamplingSamplingPreferences.FrontOnly.label"));
		cFrontBack = new Button(group, SWT.RADIO);
		cFrontBack.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cFrontBack
				.setText(Msg.getString("SamplingSamplingPreferences.FrontBack.label"));
		// Called after every control is built, so every field assigned above exists before the
		// view is refreshed.
		updateView();
	}

	@Override
	protected IPreferences createPreferences() {
		return SamplingEnvironment.get().getPreferences()
				.node("sampling");
	}

	@Override
	protected boolean pageCommit() {
		// Every control is saved, enabled or not, so options that are disabled keep their last
		// selection in preferences.
		getPreferences().putBoolean("doSampling", cDoSampling.getSelection());
		getPreferences().putBoolean("samplesIncludeRandom",
				cIncludeRandom.getSelection());
		// The cast holds because cFilesMin is always created as an IntegerViewer.
		getPreferences().put("samplesFilesMin", ((IntegerViewer) cFilesMin).intValue());
		getPreferences().put("samplesFilesPercent",
				((IntegerViewer) cFilesPercent).intValue());
		getPreferences().put("samplesMinPacket",
				((IntegerViewer) cSamplesMinPacket).intValue());
		getPreferences().put("samplesMinFile",
				((IntegerViewer) cSamplesMinFile).intValue());
		getPreferences().put("samplesPercentPacket",
				((IntegerViewer) cSamplesPercentPacket).intValue());
		getPreferences().put("samplesPercentFile",
				((IntegerViewer) cSamplesPercentFile).intValue());
		getPreferences().putBoolean("samplesOddOnly", cOddOnly.getSelection());
		getPreferences().putBoolean("samplesIncludeCoverPacketFile",
				cIncludeCoverPacketFile.getSelection());
		getPreferences().putBoolean("samplesIncludeCoverPacket",
				cIncludeCoverPacket.getSelection());
		// Only front-only is stored; front-and-back is read back as its negation.
		getPreferences().putBoolean("samplesFrontOnly",
				cFrontOnly.getSelection());
		// Runs after all keys are put, so the environment re-reads the values just committed.
		SamplingEnvironment.get().preferencesRestore();
		return super.pageCommit();
	}

}
