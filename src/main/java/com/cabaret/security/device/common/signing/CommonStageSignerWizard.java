package com.cabaret.security.device.common.signing;

import com.cabaret.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.yalf.api.Level;

/**
 * Base of the wizards that configure a signer: the pages write the signer's arguments into the
 * wizard's args, the wizard's factory names the signer factory (its target factory) that creates
 * the signer from them. The subclasses add their pages in {@link #basicStart()}.
 */
public abstract class CommonStageSignerWizard extends ExtendedWizard {

	private final IArgs args;

	private final CommonWizardFactory<?> factory;

	protected CommonStageSignerWizard(CommonWizardFactory<?> factory, IArgs args) {
		super();
		this.factory = factory;
		this.args = args;
		setWindowTitle(PACKAGE.Messages.getString("CommonStageSignerWizard.title")); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		basicStart();
	}

	/**
	 * A text telling how the signer is configured: the hash algorithm, from the args or the
	 * preferences of the target factory; empty if there is none.
	 */
	protected String basicGetSummary() {
		String name = ArgTools.getString(args, "preferredHashAlgorithm", null); //$NON-NLS-1$
		IFactory<?> target = factory.getTargetFactoryId() == null ? null : factory.getTargetFactory();
		if (name == null && target instanceof CommonStageSignerFactory) {
			name = ((CommonStageSignerFactory<?>) target).getPreferences().get("preferredHashAlgorithm"); //$NON-NLS-1$
		}
		return name == null ? "" : PACKAGE.Messages.getString("CommonStageSignerWizard.SummaryHashAlgorithm", name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Add the pages of the wizard; the default adds none.
	 */
	protected void basicStart() {
	}

	/**
	 * The args the pages configure the signer with.
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * The args are complete: log the summary.
	 */
	@Override
	protected boolean performFinishLocal() {
		PACKAGE.Log.log(Level.INFO, "signer configured: {}", basicGetSummary()); //$NON-NLS-1$
		return super.performFinishLocal();
	}

}
