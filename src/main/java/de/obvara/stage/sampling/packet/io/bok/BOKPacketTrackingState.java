/*
 * Supplies the tracking state BOKPacketImplementation creates for each packet, passing its
 * implementation and packet unchanged to CommonPacketTrackingState.
 */
package de.obvara.stage.sampling.packet.io.bok;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;

/**
 * Tracking state used by the bok implementation.
 */
public class BOKPacketTrackingState extends CommonPacketTrackingState {

	public BOKPacketTrackingState(CommonPacketImplementation implementation,
			IPacket packet) {
		super(implementation, packet);
	}
}
