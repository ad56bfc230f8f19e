/*
 * Covers resource lookup in several ways: locale fallback through bundles on the class path, key
 * fallback from a class to its superclass, and in-memory maps added to a pool. It also covers how
 * LocalizedMessage fills its placeholders. BaseMessages and DerivedMessages give the class-based
 * lookup a class with a superclass.
 */
package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BaseMessages {
}

class DerivedMessages extends BaseMessages {
}

class ResourcePoolTest {

	@Test
	void countryFallsBackToLanguageThenRoot() {
		// For de_AT, greeting comes from the country level, colour from the language de and
		// farewell from the root. French has no greeting of its own, so it gets the root one.
		ResourceHolder holder=Resources.getResource("i18ntest.msgs", new Locale("de", "AT"));
		assertEquals("Servus", holder.getString("greeting"));
		assertEquals("Farbe", holder.getString("colour"));
		assertEquals("Bye", holder.getString("farewell"));
		assertEquals("Hello", Resources.getResource("i18ntest.msgs", Locale.FRENCH).getString("greeting"));
	}

	@Test
	void missingKeyIsEchoedByGetStringAndThrownByGetObject() {
		ResourceHolder holder=Resources.getResource("i18ntest.msgs", Locale.ROOT);
		// getString returns the key itself when the key is absent, while getObject throws
		// ResourceNotFoundException, even for an empty holder.
		assertEquals("no.such.key", holder.getString("no.such.key"));
		assertThrows(ResourceNotFoundException.class, () -> holder.getObject("no.such.key"));
		assertThrows(ResourceNotFoundException.class, () -> MapResourceHolder.empty().getObject("any"));
	}

	@Test
	void classResourceIsChainedToItsSuperclass() {
		ResourceHolder holder=Resources.getResource(DerivedMessages.class);
		assertEquals("Derived", holder.getString("name"));
		assertEquals("Base title", holder.getString("title"));
	}

	@Test
	void inMemoryResourcesAddedToPoolFallBackToRoot() {
		ResourcePool pool=new ResourcePool();
		// The key "" holds the root map, so German finds a in its own map and falls back to the
		// root for b.
		MapOfMapsResourceProvider.create("mem", Map.of(
				"", Map.of("a", "root a", "b", "root b"),
				"de", Map.of("a", "de a"))).addTo(pool);
		ResourceHolder holder=pool.getResource("mem", Locale.GERMAN);
		assertEquals("de a", holder.getString("a"));
		assertEquals("root b", holder.getString("b"));
	}

	@Test
	void messageFillsValuesAndResourceReferences() {
		ResourceHolder res=MapResourceHolder.fromMap("m", Map.of("folder", "the $dir folder"));
		// $name takes a value set with setValue, and %name looks a key up in the holder and fills
		// that text in turn, so $dir inside it becomes tmp. $unset has no value and stays as
		// written.
		LocalizedMessage message=LocalizedMessage.createWithLiteral(res, "$count files in %where, $unset.");
		message.setValue("count", 3);
		message.setValue("dir", "tmp");
		message.setPropertyKey("where", "folder");
		assertEquals("3 files in the tmp folder, $unset.", message.renderMessage());
		// Rendering reads the current values, so toString after a new setValue shows 4.
		message.setValue("count", 4);
		assertEquals("4 files in the tmp folder, $unset.", message.toString());
	}
}
