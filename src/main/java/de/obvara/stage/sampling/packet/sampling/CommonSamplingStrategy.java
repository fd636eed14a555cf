/*
 * Base type for strategies that choose sample pages from a packet. Subclasses implement
 * createSamples and may load settings by overriding preferencesRestore, which does nothing here.
 */
package de.obvara.stage.sampling.packet.sampling;

import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.preferences.IPreferences;

import java.io.IOException;

abstract public class CommonSamplingStrategy {

	public static final String PREFS_ROOT = "sampling";

	public static final String PREFS_DOSAMPLING = "doSampling";

	public static final String PREFS_SAMPLES_INCLUDERANDOM = "samplesIncludeRandom";

	abstract public void createSamples(IPacket packet) throws IOException;

	public void preferencesRestore(IPreferences preferences) {
	}

	public void preferencesStore(IPreferences preferences) {
	}
}
