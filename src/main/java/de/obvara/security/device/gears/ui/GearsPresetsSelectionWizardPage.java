/*
 * Shows the registered signer presets in a read-only combo. update preselects a preset, and
 * pageCommit writes the selection both to the wizard and to its args. Both use presetsViewer, so
 * createControlBody must have run before either of them is called.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page to choose one of the registered signer presets, the wizard's selected presets or
 * else the default at first. The choice goes into the wizard's args as "presets" (its id).
 */
public class GearsPresetsSelectionWizardPage extends CommonWizardPage {

	/**
	 * This is set in createControlBody and is null before that.
	 */
	private ComboViewer presetsViewer;

	public GearsPresetsSelectionWizardPage() {
		super(GearsPresetsSelectionWizardPage.class.getName());
		setTitle(PACKAGE.Messages.getString("GearsPresetsSelectionWizardPage.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the label, then the combo beside it.
		GridLayoutTools.applyLayout(composite, 2, false);
		new Label(composite, SWT.NONE)
				.setText(PACKAGE.Messages.getString("GearsPresetsSelectionWizardPage.presetsLabel.text")); //$NON-NLS-1$
		presetsViewer = new ComboViewer(composite, SWT.READ_ONLY);
		presetsViewer.setContentProvider(ArrayContentProvider.getInstance());
		// A plain LabelProvider shows each preset by its toString text.
		presetsViewer.setLabelProvider(new LabelProvider());
		presetsViewer.setInput(GearsSignerPresets.getRegisteredPresets());
		return composite;
	}

	@Override
	public GearsDigestSignerWizard getWizard() {
		return (GearsDigestSignerWizard) super.getWizard();
	}

	@Override
	protected boolean pageCommit() {
		// This is null when nothing is selected, for example when the presets list is empty.
		GearsSignerPresets presets = (GearsSignerPresets) presetsViewer.getStructuredSelection().getFirstElement();
		getWizard().setSelectedPresets(presets);
		// With no choice, the "presets" arg is undefined instead of holding an id.
		if (presets == null) {
			getWizard().getArgs().undefine(GearsSignerPresets.ARG_PRESETS);
		} else {
			getWizard().getArgs().put(GearsSignerPresets.ARG_PRESETS, presets.getId());
		}
		return super.pageCommit();
	}

	@Override
	protected void update() {
		GearsSignerPresets presets = getWizard().getSelectedPresets();
		if (presets == null) {
			presets = GearsSignerPresets.getDefault();
		}
		// Both the stored choice and the default may be null, which leaves the combo with nothing
		// selected.
		presetsViewer.setSelection(presets == null ? StructuredSelection.EMPTY : new StructuredSelection(presets));
	}

}
