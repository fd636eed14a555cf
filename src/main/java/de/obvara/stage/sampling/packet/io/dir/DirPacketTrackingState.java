/*
 * Decides whether a directory packet is ready to process, using a FileSnapshot of the packet's
 * work file taken once at construction. isValid requires that the snapshot is unchanged, that the
 * configured input marker is among its children when a marker is set, and that the snapshot is
 * available.
 */
package de.obvara.stage.sampling.packet.io.dir;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.file.FileSnapshot;
import de.obvara.tools.string.StringTools;

public class DirPacketTrackingState extends CommonPacketTrackingState {

	private FileSnapshot snapshot;

	public DirPacketTrackingState(CommonPacketImplementation implementation,
			IPacket packet) {
		super(implementation, packet);
		this.snapshot = new FileSnapshot(packet.getWorkFile());
	}

	/**
	 * An empty trigger means no marker is required. Otherwise a child must be named like the
	 * trigger.
	 */
	protected boolean isTriggerAvailable(FileSnapshot[] triggers, String trigger) {
		if (StringTools.isEmpty(trigger)) {
			return true;
		}
		// A null child list means the marker cannot be found, so the packet is not ready.
		if (triggers == null) {
			return false;
		}
		for (FileSnapshot snapshot : triggers) {
			if (snapshot.getFile().getName().equals(trigger)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isValid() {
		// Any change since the snapshot was taken makes the packet invalid before the marker is
		// even checked.
		if (snapshot.isChanged()) {
			return false;
		}
		// The cast requires the implementation to be a DirPacketImplementation, or this throws
		// ClassCastException.
		if (!isTriggerAvailable(snapshot.getChildren(),
				((DirPacketImplementation) getImplementation())
						.getInputFileMarker())) {
			return false;
		}
		return snapshot.isAvailable();
	}
}
