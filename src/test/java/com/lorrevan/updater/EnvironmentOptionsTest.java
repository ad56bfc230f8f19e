/*
 * Checks how EnvironmentOptions reads the itrack.* system properties and how it builds the
 * environment map for a child process.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EnvironmentOptionsTest {

	@Test
	void systemPropertiesSetWorkdirAndDeletion() {
		// System properties are shared by the whole JVM, so the finally block clears both of them
		// for the tests that follow.
		System.setProperty("itrack.homeworkdirext", "test");
		System.setProperty("itrack.deleteWorkdirOnExit", "TRUE");
		try {
			// The extension is appended to ".iTrack-client-" under the given home, and "TRUE" in
			// upper case still turns deletion on.
			assertEquals(new File("/home/u", ".iTrack-client-test"), EnvironmentOptions.getItrackWorkdirExt("/home/u"));
			assertTrue(EnvironmentOptions.isDeleteWorkdirOnExit());
		} finally {
			System.clearProperty("itrack.homeworkdirext");
			System.clearProperty("itrack.deleteWorkdirOnExit");
		}
	}

	@Test
	void childEnvironmentCarriesOptionsWithDeletionOn() {
		// Map.of equality ignores order, but the result must hold exactly these four entries, with
		// deletion set to "true".
		assertEquals(Map.of("ITRACK_HOMEWORKDIREXT", "ext", "ITRACK_DELETEWORKDIRONEXIT", "true",
				"ITRACK_USERNAME", "user", "ITRACK_PASSWORD", "secret"),
				EnvironmentOptions.createSudoItrackEnvironment("ext", "user", "secret"));
	}
}
