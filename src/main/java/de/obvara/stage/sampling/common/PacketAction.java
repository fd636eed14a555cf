/*
 * Limits packet actions to a PacketViewer subject and leaves the rest of the enabled check to each
 * subclass's basicIsEnabled.
 */
package de.obvara.stage.sampling.common;

import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.tools.functor.IFunctorCall;

public abstract class PacketAction extends PacketViewerAction {

	protected abstract boolean basicIsEnabled(IFunctorCall context);

	@Override
	public boolean isEnabled(IFunctorCall context) {
		if (getSubject() instanceof PacketViewer) {
			return basicIsEnabled(context);
		}
		return false;
	}

}
