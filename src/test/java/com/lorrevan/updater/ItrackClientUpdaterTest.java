/*
 * Builds an ItrackClientUpdater for a URL with no client behind it. It checks that extracting the
 * JDK jar and starting the client each fail with their own FatalError. The LoadingWindow is
 * disposed in finally so no window stays open.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import org.junit.jupiter.api.Test;

class ItrackClientUpdaterTest {

	@Test
	void missingJdkJarAndStartFileAreFatal() {
		LoadingWindow window=new LoadingWindow();
		try {
			ItrackClientUpdater updater=new ItrackClientUpdater(new UpdaterConfiguration(
					"http://localhost/no-such-client", ArchitectureType._64BIT, new ClientUpdaterVersion(1)),
					window, ArchitectureType._64BIT);
			assertEquals(FatalError.JAR_EXTRACT,
					assertThrows(RuntimeFatalError.class, updater::extractJdkJar).getError());
			assertEquals(FatalError.START_FILE_NOT_FOUND,
					assertThrows(RuntimeFatalError.class, updater::startItrackClient).getError());
		} finally {
			window.dispose();
		}
	}
}
