/*
 * Opens the sample file behind the viewer's current page in a trusted viewer. The action is
 * enabled once the packet allows review or processing, and it acts only when the page's payload is
 * a PacketEntry.
 */
package de.obvara.stage.sampling.common;

import de.obvara.stage.sampling.app.SamplingTools;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.document.PacketViewerPage;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.virtualimage.PacketEntry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PacketFileOpenTrustedAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		// The cast holds because PacketAction.isEnabled calls this only for PacketViewer subjects.
		IPacket packet = ((PacketViewer) getSubject()).getPacket();
		return packet.isReviewOK() || packet.isProcessOK();
	}

	@Override
	protected Object basicPerform() {
		PacketViewerPage page = (PacketViewerPage) ((PacketViewer) getSubject())
				.getCurrentPage();
		final Object payload = page.getImpl();
		// Pages not backed by a PacketEntry return without opening anything.
		if (!(payload instanceof PacketEntry)) {
			return null;
		}
		try {
			// If the sample has no packet file, openTrustedViewer returns null and nothing opens;
			// an IOException is rethrown unchecked because basicPerform declares no checked
			// exceptions.
			SamplingTools.openTrustedViewer(((PacketEntry) payload).getSample()
					.getPacketFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_opentrusted";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketFileOpenTrustedAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketFileOpenTrustedAction.tip");
	}
}
