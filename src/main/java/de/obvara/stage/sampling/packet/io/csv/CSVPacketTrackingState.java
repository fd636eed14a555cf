/*
 * Tracking state created for each CSV packet by the implementation's factory; it adds nothing to
 * the common state, so isValid still always returns true.
 */
package de.obvara.stage.sampling.packet.io.csv;

import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;

/**
 * The tracking state for CSV packets.
 * 
 *
 */
public class CSVPacketTrackingState extends CommonPacketTrackingState {

	public CSVPacketTrackingState(CommonPacketImplementation implementation,
			IPacket packet) {
		super(implementation, packet);
	}
}
