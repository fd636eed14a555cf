/*
 * Opens the tool dialog over the packet viewer's window, then has the packet fire a change so that
 * its listeners refresh. It extends PacketViewerAction directly, so it is always enabled and is
 * shown as a check-style item.
 */
package de.obvara.stage.sampling.common;

import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PacketToolbarOpenAction extends PacketViewerAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected Object basicPerform() {
		// The shell comes from the viewer component's SWT control; perform has already ensured
		// that the subject is a PacketViewer.
		Shell shell = ((Control) ((PacketViewer) getSubject()).getComponent()
				.getImpl()).getShell();
		PacketViewer.doOpenToolDialog(shell);
		// Only the concrete Packet class offers triggerChange, so other IPacket implementations
		// skip the refresh.
		if (getPacket() instanceof Packet) {
			((Packet) getPacket()).triggerChange();
		}
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_opentoolbar";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketToolbarOpenAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketToolbarOpenAction.tip");
	}

	@Override
	public boolean isCheckStyle() {
		return true;
	}

	@Override
	public boolean isEnabled(IFunctorCall context) {
		return true;
	}

}
