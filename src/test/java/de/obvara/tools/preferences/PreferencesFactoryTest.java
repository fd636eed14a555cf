/*
 * Uses PreferencesFactory over a temporary profile directory. A node combines a user scope with a
 * "DEFAULT" scope reached through restrict, and a second factory over the same directory shows
 * which values were stored.
 */
package de.obvara.tools.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scopes of preferences and their persistence in the profile directory.
 */
class PreferencesFactoryTest {

	@TempDir
	File profileDir;

	@Test
	void defaultShowsUntilUserValueIsSetAndAfterItIsRemoved() {
		IPreferences node = new PreferencesFactory(profileDir).getRoot().node("app/environment");
		// With no user value, the DEFAULT value shows through node.get.
		node.restrict("DEFAULT").put("inputDirectory", "scan/input");
		assertEquals("scan/input", node.get("inputDirectory"));

		node.put("inputDirectory", "in");
		assertEquals("in", node.get("inputDirectory"));
		// The user value shadows the default without replacing it, so removing the user value
		// later shows the default again.
		assertEquals("scan/input", node.restrict("DEFAULT").get("inputDirectory"));

		node.remove("inputDirectory");
		assertEquals("scan/input", node.get("inputDirectory"));
	}

	@Test
	void userValuesSurviveANewFactoryButDefaultsDoNot() throws Exception {
		IPreferences node = new PreferencesFactory(profileDir).getRoot().node("app");
		node.restrict("DEFAULT").putBoolean("doSampling", true);
		node.node("monitor").put("updateInterval", 500);
		node.put("useBasicAuth", true);

		// A new factory over the same directory reads the stored values back. The user values
		// survive, but the default does not, so doSampling reads false, and the child node created
		// earlier is listed as "monitor".
		IPreferences reread = new PreferencesFactory(profileDir).getRoot().node("app");
		assertEquals(500, reread.node("monitor").getInt("updateInterval"));
		assertTrue(reread.getBoolean("useBasicAuth"));
		assertFalse(reread.getBoolean("doSampling"));
		assertEquals("monitor", reread.childrenNames()[0]);
	}

}
