/*
 * Rejects the whole packet shown in the current PacketViewer, and is enabled only while the packet
 * reports isRejectOK. PacketViewerAction.perform activates the packet before basicPerform calls
 * reject.
 */
package de.obvara.stage.sampling.common;

import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class PacketRejectAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		return getPacket().isRejectOK();
	}

	@Override
	protected Object basicPerform() {
		getPacket().reject();
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_reject";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketRejectAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketRejectAction.tip");
	}
}
