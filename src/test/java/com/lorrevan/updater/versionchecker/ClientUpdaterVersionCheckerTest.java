/*
 * Checks ClientUpdaterVersionChecker for an updater of version 3 against the
 * minimalClientUpdaterVersion property of an update4j Configuration read from XML text.
 */
package com.lorrevan.updater.versionchecker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrevan.updater.FatalError;
import com.lorrevan.updater.RuntimeFatalError;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.update4j.Configuration;

class ClientUpdaterVersionCheckerTest {

	private final ClientUpdaterVersionChecker checker=new ClientUpdaterVersionChecker(new ClientUpdaterVersion(3));

	/**
	 * Wraps the given property elements in a minimal configuration document, so each case only has
	 * to state its properties.
	 */
	private void check(String properties) throws Exception {
		checker.checkCompatibility(Configuration.read(new StringReader(
				"<configuration><properties>"+properties+"</properties></configuration>")));
	}

	private FatalError errorOf(String properties) {
		return assertThrows(RuntimeFatalError.class, () -> check(properties)).getError();
	}

	@Test
	void acceptsEqualVersionAndRejectsHigherMinimum() throws Exception {
		// A minimum equal to the running version passes, while a minimum of 4 is above version 3
		// and gives UNSUPPORTED_UPDATER_VERSION.
		check("<property key=\"minimalClientUpdaterVersion\" value=\"3\"/>");
		assertEquals(FatalError.UNSUPPORTED_UPDATER_VERSION,
				errorOf("<property key=\"minimalClientUpdaterVersion\" value=\"4\"/>"));
	}

	@Test
	void missingOrNonNumericMinimumIsServerError() {
		// A missing key and a value that does not parse as a number are both reported as
		// CONFIG_SERVER_ERROR, not as a version mismatch.
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf("<property key=\"other\" value=\"1\"/>"));
		assertEquals(FatalError.CONFIG_SERVER_ERROR,
				errorOf("<property key=\"minimalClientUpdaterVersion\" value=\"x1\"/>"));
	}
}
