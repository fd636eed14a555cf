/*
 * Sign action for the packet in the current PacketViewer: it calls process and is enabled only
 * while the packet reports isProcessOK. PacketViewerAction.perform activates the packet first.
 */
package de.obvara.stage.sampling.common;

import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class PacketSignAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		return getPacket().isProcessOK();
	}

	@Override
	protected Object basicPerform() {
		getPacket().process();
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_sign";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketSignAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketSignAction.tip");
	}
}
