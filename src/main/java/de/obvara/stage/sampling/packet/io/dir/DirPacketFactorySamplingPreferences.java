/*
 * Subclasses SamplingSamplingPreferences without adding anything; all settings and behavior come
 * from that class.
 */
package de.obvara.stage.sampling.packet.io.dir;

import de.obvara.stage.sampling.ui.common.SamplingSamplingPreferences;

public class DirPacketFactorySamplingPreferences extends
		SamplingSamplingPreferences {
}
