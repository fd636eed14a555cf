/*
 * Toggle that marks the viewer's current page as accepted, with its checked state following
 * isPageAccepted. It is enabled while the viewer allows accepting the page and the packet is not
 * yet ready for processing.
 */
package de.obvara.stage.sampling.common;

import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class PageAcceptAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		PacketViewer viewer = (PacketViewer) getSubject();
		// Once the packet reports isProcessOK, the page can no longer be accepted, even if the
		// viewer would allow it.
		return viewer.isPageAcceptOK() && !viewer.getPacket().isProcessOK();
	}

	@Override
	protected Object basicPerform() {
		((PacketViewer) getSubject()).doPageAccept();
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_pageaccept";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PageAcceptAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PageAcceptAction.tip");
	}

	@Override
	public boolean isChecked(IFunctorCall context) {
		// isChecked is not routed through PacketAction.isEnabled, so it checks the subject type
		// itself before casting.
		if (!(getSubject() instanceof PacketViewer)) {
			return false;
		}
		PacketViewer viewer = (PacketViewer) getSubject();
		return viewer.isPageAccepted();
	}

	@Override
	public boolean isCheckStyle() {
		return true;
	}

	/**
	 * Shown as a check item rather than a push button, matching isCheckStyle.
	 */
	@Override
	public boolean isPushStyle() {
		return false;
	}

}
