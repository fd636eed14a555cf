/*
 * Takes no samples: createSamples sets each packet ACCEPTED at once, and the packet must be a
 * Packet for the cast to succeed.
 */
package de.obvara.stage.sampling.packet.sampling;

import de.obvara.stage.sampling.packet.model.EnumPacketState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.Packet;

import java.io.IOException;

public class NoSamplingStrategy extends CommonSamplingStrategy {

	public NoSamplingStrategy() {
		super();
	}

	@Override
	public void createSamples(IPacket packet) throws IOException {
		((Packet) packet).setState(EnumPacketState.ACCEPTED);
	}

}
