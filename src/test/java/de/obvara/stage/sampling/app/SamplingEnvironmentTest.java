/*
 * Starts the station through SamplingFixture.start from preferences set in the test, and checks
 * what the environment takes from them: directories, implementation, sampling strategy, auto-open
 * and the packet monitor. The first test compares each directory with a path under "scan" in the
 * profile directory. The second test removes the station-level doSampling, so the key in the
 * implementation's own node decides the strategy.
 */
package de.obvara.stage.sampling.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.stage.sampling.SamplingFixture;
import de.obvara.stage.sampling.packet.io.bok.BOKPacketImplementation;
import de.obvara.stage.sampling.packet.sampling.NoSamplingStrategy;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.preferences.IPreferences;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The station starts from its preferences.
 */
class SamplingEnvironmentTest {

	@Test
	void startReadsThePreferencesAndStartsTheMonitor() throws Exception {
		// This is the node configure writes to; no directory keys are put here, and the asserts
		// below expect each directory under the profile's "scan" directory.
		IPreferences preferences = SamplingFixture.preferences();
		preferences.put("implementation", BOKPacketImplementation.class.getName());
		preferences.node("sampling").putBoolean("doSampling", false);
		preferences.node("environment").putBoolean("autoOpen", true);
		// start creates the environment as a bean and starts it, so the monitor should already run
		// when the asserts are reached.
		SamplingEnvironment environment = SamplingFixture.start();
		// stop sits in finally so the monitor ends even when an assert fails.
		try {
			File scan = new File(FileEnvironment.get().getProfileDir(), "scan");
			assertEquals(new File(scan, "input"), environment.getInputDirectory());
			assertEquals(new File(scan, "work"), environment.getWorkDirectory());
			assertEquals(new File(scan, "output"), environment.getOutputDirectory());
			assertEquals(new File(scan, "rejected"), environment.getRejectedDirectory());
			assertEquals(new File(scan, "error"), environment.getErrorDirectory());
			assertTrue(environment.getImplementation() instanceof BOKPacketImplementation);
			assertTrue(environment.getSamplingStrategy() instanceof NoSamplingStrategy);
			assertTrue(environment.isAutoOpen());
			assertTrue(environment.getPacketMonitor().isStarted());
		} finally {
			environment.stop();
		}
		// Checks that stop ended the monitor that start began.
		assertFalse(environment.getPacketMonitor().isStarted());
	}

	@Test
	void choosesTheStrategyBySamplingKeysTakenOverFromTheImplementation() throws Exception {
		IPreferences preferences = SamplingFixture.preferences();
		preferences.put("implementation", BOKPacketImplementation.class.getName());
		// Without the station-level key, doSampling false in the node named after the
		// implementation class must still give NoSamplingStrategy.
		preferences.node("sampling").remove("doSampling");
		preferences.node(BOKPacketImplementation.class.getName()).putBoolean("doSampling", false);
		SamplingEnvironment environment = SamplingFixture.start();
		try {
			assertTrue(environment.getSamplingStrategy() instanceof NoSamplingStrategy);
		} finally {
			environment.stop();
		}
	}
}
