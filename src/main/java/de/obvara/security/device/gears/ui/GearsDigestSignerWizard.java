/*
 * A stage signer wizard that adds a preset-selection page after the base start-up and holds the
 * preset chosen for this run. The factory may set that preset from the creation args before the
 * wizard starts.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.tools.functor.IArgs;

public class GearsDigestSignerWizard extends CommonStageSignerWizard {

	/**
	 * Null unless the factory or a page sets it.
	 */
	private GearsSignerPresets selectedPresets;

	public GearsDigestSignerWizard(GearsDigestSignerWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Added after the base start-up has run.
		addPage(new GearsPresetsSelectionWizardPage());
	}

	/**
	 * @return the selectedPresets
	 */
	public GearsSignerPresets getSelectedPresets() {
		return selectedPresets;
	}

	/**
	 * @param selectedPresets the selectedPresets to set
	 */
	public void setSelectedPresets(GearsSignerPresets selectedPresets) {
		this.selectedPresets = selectedPresets;
	}
}
