package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose pages can press its buttons themselves, e.g. to move on once a step is
 * done.
 */
public class ExtendedWizardDialog extends WizardDialog {

	public ExtendedWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

	/**
	 * The same as pressing the "Finish" button.
	 */
	public void doFinishPressed() {
		finishPressed();
	}

	/**
	 * The same as pressing the "Next" button.
	 */
	public void doNextPressed() {
		nextPressed();
	}

}
