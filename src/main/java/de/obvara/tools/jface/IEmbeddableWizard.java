package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard that can be nested in a parent wizard, whose pages it then contributes.
 */
public interface IEmbeddableWizard extends IWizard {

	/**
	 * The wizard this one is nested in, or null for a top level wizard.
	 */
	public IWizard getParentWizard();

	/**
	 * The top level wizard of the nesting.
	 */
	public IWizard getRootWizard();

	public void setParentWizard(IWizard parentWizard);

}
