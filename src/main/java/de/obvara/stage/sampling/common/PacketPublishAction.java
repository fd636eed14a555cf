/*
 * Publishes the packet shown in the current PacketViewer, and is enabled only while the packet
 * reports isPublishOK. PacketViewerAction.perform activates the packet before basicPerform calls
 * publish.
 */
package de.obvara.stage.sampling.common;

import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class PacketPublishAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		return getPacket().isPublishOK();
	}

	@Override
	protected Object basicPerform() {
		getPacket().publish();
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_publish";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketPublishAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketPublishAction.tip");
	}

}
