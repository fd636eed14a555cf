/*
 * Subclasses the UI package's DirPacketFactoryCommonPreferences without adding anything; all
 * behavior is inherited.
 */
package de.obvara.stage.sampling.packet.io.dir;

public class DirPacketFactoryCommonPreferences extends
		de.obvara.stage.sampling.ui.dir.DirPacketFactoryCommonPreferences {
}
