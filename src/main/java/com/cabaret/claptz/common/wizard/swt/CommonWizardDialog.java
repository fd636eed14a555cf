package com.cabaret.claptz.common.wizard.swt;

import de.obvara.tools.jface.ExtendedWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog that lets a current {@link CommonWizardPage} take part in "Next" and
 * "Finish" (see {@link CommonWizardPage#nextPressed()}, {@link CommonWizardPage#finishPressed()}).
 */
public class CommonWizardDialog extends ExtendedWizardDialog {

	public CommonWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

	@Override
	protected void finishPressed() {
		if (getCurrentPage() instanceof CommonWizardPage
				&& !((CommonWizardPage) getCurrentPage()).finishPressed()) {
			return;
		}
		super.finishPressed();
	}

	@Override
	protected void nextPressed() {
		if (getCurrentPage() instanceof CommonWizardPage
				&& !((CommonWizardPage) getCurrentPage()).nextPressed()) {
			return;
		}
		super.nextPressed();
	}

}
