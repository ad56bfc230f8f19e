/*
 * Covers how a heap limit is read from a clientconfig.xml and how ArchitectureType turns that
 * limit into an -Xmx size in megabytes.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeapSizeTest {

	@TempDir
	Path temp;

	/**
	 * Writes the XML into a file in the per-test temp directory and returns what the parser reads,
	 * where null means no usable limit.
	 */
	private Integer heapLimitOf(String xml) throws Exception {
		Path config=temp.resolve("clientconfig.xml");
		Files.writeString(config, xml);
		return MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(config);
	}

	@Test
	void readsHeapLimitFromClientConfig() throws Exception {
		assertEquals(700, heapLimitOf("<c><resourcesconfig heapLimitMB=\"700\"/></c>"));
	}

	@Test
	void unusableClientConfigGivesNoHeapLimit() throws Exception {
		// A missing file, a non-numeric value and two resourcesconfig elements each give null and
		// throw nothing.
		assertNull(MemoryConfiguration.getHeapLimitMegabytesFromConfigFile(temp.resolve("missing.xml")));
		assertNull(heapLimitOf("<c><resourcesconfig heapLimitMB=\"1g\"/></c>"));
		assertNull(heapLimitOf("<c><resourcesconfig heapLimitMB=\"700\"/><resourcesconfig heapLimitMB=\"800\"/></c>"));
	}

	@Test
	void heapIsCappedByHalfTheRamThenKeptInTheArchitectureRange() {
		RamSizeProvider ram3000=() -> 3000;
		// A limit of 4096 is capped at half of 3000 MB RAM, giving 1500. A limit of 100 is raised
		// to the 64-bit floor of 256. On 32-bit, 4096 is under half of 16000 but is held to 1024.
		assertEquals(1500, ArchitectureType._64BIT.getXmxMB(4096, ram3000));
		assertEquals(256, ArchitectureType._64BIT.getXmxMB(100, ram3000));
		assertEquals(1024, ArchitectureType._32BIT.getXmxMB(4096, () -> 16000));
	}
}
