/*
 * Opens the packet's directories in the desktop file explorer. It is offered only when no runtime
 * instrument is registered, and, through PacketAction, only when the subject is a PacketViewer.
 */
package de.obvara.stage.sampling.common;

import com.cabaret.tools.desktop.ExplorerLauncher;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;

public class PacketExplorerAction extends PacketAction {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected boolean basicIsEnabled(IFunctorCall context) {
		//if the runtime instrument is registered, do not present this action
		if (InstrumentTools.lookupInstrument(InstrumentRegistry.get(),
				"de.obvara.stage.sampling.runtime") != null) {
			return false;
		}
		return true;
	}

	@Override
	protected Object basicPerform() {
		// The work directory is opened whatever the packet's state; each directory gets its own
		// launcher instance, so an open packet produces two launches.
		File workDirectory = getPacket().getWorkDirectory();
		ExplorerLauncher launcher = new ExplorerLauncher();
		launcher.launch(workDirectory.getAbsolutePath());
		if (!getPacket().isClosed()) {
			// the base directory is only shown while the packet is open
			File baseDirectory = getPacket().getBaseDirectory();
			launcher = new ExplorerLauncher();
			launcher.launch(baseDirectory.getAbsolutePath());
		}
		return null;
	}

	@Override
	public String getIconName() {
		return "icons/sampling_action_explore";
	}

	@Override
	public String getLabel() {
		return Msg.getString("PacketExplorerAction.label");
	}

	@Override
	public String getTip() {
		return Msg.getString("PacketExplorerAction.tip");
	}
}
