/*
 * Tracking state for XML packets that adds nothing to CommonPacketTrackingState; all validity
 * checks come from the superclass.
 */
package de.obvara.stage.sampling.packet.io.xml;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;

public class XMLPacketTrackingState extends CommonPacketTrackingState {

	public XMLPacketTrackingState(CommonPacketImplementation implementation,
			IPacket packet) {
		super(implementation, packet);
	}

}
