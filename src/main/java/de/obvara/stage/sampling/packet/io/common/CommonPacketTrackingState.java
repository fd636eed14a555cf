package de.obvara.stage.sampling.packet.io.common;

import de.obvara.stage.sampling.packet.model.IPacket;

/**
 * The tracking state associated with a packet.
 * 
 *
 */
public class CommonPacketTrackingState {

	private final CommonPacketImplementation implementation;

	private final IPacket packet;

	/**
	 * Create a new tracking state with the given parameters.
	 * 
	 * @param implementation
	 *          The {@link CommonPacketImplementation} for tracking.
	 * @param packet
	 *          The {@link IPacket} that is tracked.
	 */
	public CommonPacketTrackingState(CommonPacketImplementation implementation,
			IPacket packet) {
		this.implementation = implementation;
		this.packet = packet;
	}

	public CommonPacketImplementation getImplementation() {
		return implementation;
	}

	/**
	 * 
	 * @return The {@link IPacket} available at the time this state was created.
	 */
	public IPacket getPacket() {
		return packet;
	}

	/**
	 * Whether the underlying {@link IPacket} is still valid.
	 * <p>
	 * 
	 * @return always <code>true</code>, no validation is performed.
	 */
	public boolean isValid() {
		return true;
	}
}
