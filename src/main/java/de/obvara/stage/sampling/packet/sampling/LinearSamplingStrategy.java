/*
 * Places samples by walking pages in order, either only from the front or split between the front
 * and the back of each file and of the packet. When split, each quota is halved: the front gets
 * the larger half, rounded up, and the back gets the rest.
 */
package de.obvara.stage.sampling.packet.sampling;

import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.preferences.IPreferences;

import java.io.IOException;

public class LinearSamplingStrategy extends ComplexSamplingStrategy {

	public static final String PREFS_SAMPLES_FRONTONLY = "samplesFrontOnly";

	private boolean frontOnly = false;

	public LinearSamplingStrategy() {
		super();
	}

	@Override
	protected void createSamplesBasic(Packet packet, int pageCountTotal)
			throws IOException {
		if (isFrontOnly()) {
			createSamplesLinear(packet, pageCountTotal, false,
					getSamplesMinPacket(), getSamplesPercentPacket(),
					getSamplesMinFile(), getSamplesPercentFile());
		} else {
			// Halving rounds up for the front: samplesMinPacket 5 gives 3 at the front and 2 at
			// the back, and a percent of 2 gives 1 and 1.
			int samplesMinPacketFront = (getSamplesMinPacket() + 1) / 2;
			int samplesPercentPacketFront = (getSamplesPercentPacket() + 1) / 2;
			int samplesMinFileFront = (getSamplesMinFile() + 1) / 2;
			int samplesPercentFileFront = (getSamplesPercentFile() + 1) / 2;
			createSamplesLinear(packet, pageCountTotal, false,
					samplesMinPacketFront, samplesPercentPacketFront,
					samplesMinFileFront, samplesPercentFileFront);
			// The back pass skips pages the front pass already sampled, so on short files it moves
			// toward the front for free pages.
			createSamplesLinear(packet, pageCountTotal, true,
					getSamplesMinPacket() - samplesMinPacketFront,
					getSamplesPercentPacket() - samplesPercentPacketFront,
					getSamplesMinFile() - samplesMinFileFront,
					getSamplesPercentFile() - samplesPercentFileFront);
		}
	}

	public boolean isFrontOnly() {
		return frontOnly;
	}

	@Override
	public void preferencesRestore(IPreferences preferences) {
		super.preferencesRestore(preferences);
		setFrontOnly(preferences.getBoolean(PREFS_SAMPLES_FRONTONLY,
				isFrontOnly()));
	}

	public void setFrontOnly(boolean pagesBeginOnly) {
		this.frontOnly = pagesBeginOnly;
	}

}
