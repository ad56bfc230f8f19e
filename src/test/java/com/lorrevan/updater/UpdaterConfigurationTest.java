/*
 * Checks how UpdaterConfiguration builds the address of the configuration file from the server
 * URL, the architecture and the updater version.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import org.junit.jupiter.api.Test;

class UpdaterConfigurationTest {

	private static String fullUrl(String configurationUrl, ArchitectureType type) throws Exception {
		return new UpdaterConfiguration(configurationUrl, type, new ClientUpdaterVersion(1))
				.getFullConfigurationUrl().toString();
	}

	@Test
	void buildsConfigurationFileUrlForBasicAndAdminClients() throws Exception {
		// The last path segment names the server, and a trailing -admin picks the admin file over
		// basic. The architecture and an updaterVersion query follow, and a single trailing slash
		// is dropped.
		assertEquals("http://h/c/srv/itrack-client-updater-conf-srv-basic-64bit.xml?updaterVersion=1",
				fullUrl("http://h/c/srv", ArchitectureType._64BIT));
		assertEquals("http://h/c/srv-admin/itrack-client-updater-conf-srv-admin-32bit.xml?updaterVersion=1",
				fullUrl("http://h/c/srv-admin/", ArchitectureType._32BIT));
	}

	@Test
	void asksForStableAsNova() throws Exception {
		// A server segment of "stable" asks for the file under the name nova, keeping the admin
		// suffix where the segment has one.
		assertEquals("http://h/stable/itrack-client-updater-conf-nova-basic-64bit.xml?updaterVersion=1",
				fullUrl("http://h/stable", ArchitectureType._64BIT));
		assertEquals("http://h/stable-admin/itrack-client-updater-conf-nova-admin-64bit.xml?updaterVersion=1",
				fullUrl("http://h/stable-admin", ArchitectureType._64BIT));
	}

	@Test
	void rejectsTwoTrailingSlashes() {
		// More than one trailing slash is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> fullUrl("http://h/srv//", ArchitectureType._64BIT));
	}
}
