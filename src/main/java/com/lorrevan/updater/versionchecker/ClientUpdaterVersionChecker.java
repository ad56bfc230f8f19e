/*
 * Rejects a downloaded update4j configuration whose minimalClientUpdaterVersion property is blank,
 * not an integer, or higher than the running updater's version. Each case throws a
 * RuntimeFatalError: the first two carry the config-server code, the last the unsupported-version
 * code. Callers build it with the running version and call checkCompatibility on a read
 * configuration; it returns normally only when the updater is new enough.
 */
package com.lorrevan.updater.versionchecker;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.lorrevan.updater.FatalError;
import com.lorrevan.updater.RuntimeFatalError;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;

public class ClientUpdaterVersionChecker {
	private static final Logger logger = LoggerFactory.getLogger(ClientUpdaterVersionChecker.class);

	@Nonnull
	private final ClientUpdaterVersion clientUpdaterVersion;

	public ClientUpdaterVersionChecker(@Nonnull final ClientUpdaterVersion clientUpdaterVersion) {
		this.clientUpdaterVersion = Preconditions.checkNotNull(clientUpdaterVersion, "clientUpdaterVersion cannot be null");
	}

	public void checkCompatibility(@Nonnull final Configuration configuration) {
		Preconditions.checkNotNull(configuration, "configuration cannot be null");
		final String rawMinimalClientUpdaterVersion = configuration.getResolvedProperty("minimalClientUpdaterVersion");
		logger.info("updater version: {}", this.clientUpdaterVersion);
		logger.info("required minimal version: [{}]", rawMinimalClientUpdaterVersion);
		// A null or whitespace-only value is treated as absent.
		if (StringUtils.isBlank(rawMinimalClientUpdaterVersion)) {
			throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, "Invalid XML, missing client updater version");
		}

		// Ints.tryParse returns null instead of throwing for text such as 3a or a number outside
		// int range; a padded value such as " 3" also fails, since the text is not trimmed.
		final Integer minimalClientUpdaterVersion = Ints.tryParse(rawMinimalClientUpdaterVersion);
		if (minimalClientUpdaterVersion == null) {
			throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, "Invalid XML, invalid client updater version");
		}

		// A minimum of 5 against running version 4 fails; equal versions pass.
		if (this.clientUpdaterVersion.isGreaterOrEqualTo(minimalClientUpdaterVersion) == false) {
			final String defaultDetails = "Unsupported iTrack installer version, please download the latest installer from https://help.updater.example/";
			throw new RuntimeFatalError(FatalError.UNSUPPORTED_UPDATER_VERSION, defaultDetails);
		}
	}
}
