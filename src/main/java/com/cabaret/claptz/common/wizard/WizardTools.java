package com.cabaret.claptz.common.wizard;

import com.cabaret.claptz.common.wizard.swt.CommonWizardDialog;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs wizards.
 */
public class WizardTools {

	/**
	 * Create a wizard with the factory registered under <code>id</code> (see
	 * {@link Outlet#lookupFactory(String)}) and show it in a modal dialog on the UI thread; the
	 * calling thread waits until the dialog is closed.
	 *
	 * @return The finished wizard; it has recorded its outcome (e.g. in <code>args</code>)
	 * @throws FunctorCancelledException
	 *             if the user cancelled the wizard
	 * @throws FunctorException
	 *             if there is no such factory, or the wizard can't be created or failed to finish
	 */
	public static Object processWizardFactoryId(String id, IArgs args) throws FunctorException {
		IFactory<?> factory = Outlet.get().lookupFactory(id);
		if (factory == null) {
			throw new FunctorException("no wizard factory '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IWizard wizard;
		try {
			wizard = (IWizard) factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
		int[] returnCode = new int[1];
		Toolkit.get().invokeNow(() -> {
			Display display = Display.getCurrent();
			Shell shell = display == null ? null : display.getActiveShell();
			returnCode[0] = new CommonWizardDialog(shell, wizard).open();
		});
		if (returnCode[0] != Window.OK) {
			throw new FunctorCancelledException();
		}
		// a failed finish may still close the dialog with OK
		if (wizard instanceof ExtendedWizard && ((ExtendedWizard) wizard).getException() != null) {
			throw new FunctorExecutionException(((ExtendedWizard) wizard).getException());
		}
		return wizard;
	}

}
