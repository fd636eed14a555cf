package com.cabaret.claptz.common.wizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.jface.wizard.IWizard;

/**
 * A factory of wizards, run by {@link WizardTools}. A wizard may configure the instance of a
 * target factory (e.g. a signer factory), named by its bean id.
 *
 * @param <W>
 *            The type of the wizards
 */
public abstract class CommonWizardFactory<W extends IWizard> implements IFactory<W> {

	private String targetFactoryId;

	/**
	 * Create a new wizard working on <code>args</code>.
	 */
	protected abstract W basicCreateInstance(IArgs args) throws ObjectCreationException;

	@Override
	public W createInstance(IArgs args) throws ObjectCreationException {
		return basicCreateInstance(args);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<? extends W> getResultType() {
		return (Class) IWizard.class;
	}

	/**
	 * The target factory, looked up by {@link #getTargetFactoryId()}; null if there is none.
	 */
	public IFactory<?> getTargetFactory() {
		return Outlet.get().lookupFactory(getTargetFactoryId());
	}

	/**
	 * The bean id of the target factory, as configured.
	 */
	public String getTargetFactoryId() {
		return targetFactoryId;
	}

	public void setTargetFactoryId(String targetFactoryId) {
		this.targetFactoryId = targetFactoryId;
	}

}
