/*
 * Loads properties text, edits it and saves it again. The check is that comments, blank lines and
 * key order survive, and that only the changed entries differ.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Utf8PropertyTest {

	@Test
	void savesChangesKeepingCommentsOrderAndUntouchedLines() throws Exception {
		String text="# settings\nname=Caf\\u00e9\n\nsize=1\nold=x\n";
		Utf8Property property=new Utf8Property(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Café", property.get("name"));

		property.put("size", "2");
		property.remove("old");
		property.setProperty("path", "a=b ő");
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		property.save(out);
		assertEquals("# settings\nname=Caf\\u00e9\n\nsize=2\npath=a=b \\u0151\n".replace("\n", System.lineSeparator()),
				out.toString(StandardCharsets.UTF_8));
	}
}
