/*
 * Derives, from one configuration base URL, the settings the updater needs: the server name with
 * its optional admin suffix, a per-user client folder with its config XML path, and the full URL
 * of the descriptor file to fetch. The constructor parses and validates everything once into final
 * fields. getFullConfigurationUrl then joins the trimmed base URL, the client type, the
 * architecture bit width and the updater version into one request URL. The working directory and
 * the current OS are exposed alongside.
 */
package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.OS;

public class UpdaterConfiguration {

	/**
	 * Suffix on the last URL segment that marks an admin client; it is stripped to get the server
	 * name and selects the descriptor file name variant.
	 */
	private static final String ADMIN_CLIENT_TYPE = "-admin";

	/**
	 * Absolute form of the working directory, captured once when the object is built.
	 */
	private final File baseDirectory;
	@Nonnull
	private final String configurationUrl;
	@Nonnull
	private final String serverNameWithClientType;
	@Nonnull
	private final Path clientLocation;
	@Nonnull
	private final Path clientConfigXmlLocation;
	@Nonnull
	private final ArchitectureType architectureType;
	@Nonnull
	private final ClientUpdaterVersion clientUpdaterVersion;
	
	private static final Logger logger = LoggerFactory.getLogger(UpdaterConfiguration.class);

	/**
	 * Splits configuration url, eg.
	 * This <tt>http://203.0.113.10/test/itrack_clients/example-server-admin</tt> is splitted to, those: <tt>http://203.0.113.10/test/itrack_clients</tt> and: <tt>example-server-admin</tt>
	 * 
	 * @param configurationUrl		base URL ending with the server name and client type
	 * @param architectureType
	 * @param clientUpdaterVersion
	 */
	public UpdaterConfiguration(@Nonnull final String configurationUrl, @Nonnull final ArchitectureType architectureType, @Nonnull final ClientUpdaterVersion clientUpdaterVersion) {
		this.baseDirectory = new File(".").getAbsoluteFile();
		Preconditions.checkArgument(StringUtils.isNotBlank(configurationUrl), "configurationUrl cannot be blank");
		// One trailing slash is tolerated and removed below; with two, only one would be removed
		// and the last segment taken next would be empty, so such input is rejected here.
		Preconditions.checkArgument(!StringUtils.endsWith(configurationUrl, "//"), "multiple trailing slashes is not supported: %s",
			configurationUrl);
		this.configurationUrl = StringUtils.removeEnd(configurationUrl, "/");
		this.architectureType = Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
		// Last path segment, e.g. a base ending in /clients/example-server-admin gives
		// example-server-admin.
		this.serverNameWithClientType = StringUtils.substringAfterLast(this.configurationUrl, "/");
		// Reads serverNameWithClientType, so it must run after that field is set.
		final String serverName = this.getServerName();

		final String userHome = System.getProperty("user.home");
		Preconditions.checkNotNull(userHome, "System prorerty: \"user.home\" is null");
		// Keyed by the server name without the admin suffix, so the admin and basic clients of one
		// server share one folder.
		this.clientLocation = Paths.get(userHome, ".iTrack-client-" + serverName);
		this.clientConfigXmlLocation = Paths.get(this.clientLocation.toString(), "conf", "default", "clientconfig.xml");
		this.clientUpdaterVersion = Preconditions.checkNotNull(clientUpdaterVersion, "clientUpdaterVersion cannot be null");

		logger.info("Base directory: {}", this.baseDirectory);
		logger.info("Input configuration URL: {}", configurationUrl);
		logger.info("Parsed configuration URL: {}", this.configurationUrl);
		logger.info("Architecture type: {}", architectureType);
		logger.info("ServerNameWithClientType: {}", this.serverNameWithClientType);
		logger.info("ServerName: {}", serverName);
		logger.info("User home: {}", userHome);
		logger.info("clientLocation: {} ({})", this.clientLocation, this.clientLocation.toAbsolutePath());
		logger.info("clientConfigXmlLocation: {} ({})", this.clientConfigXmlLocation, this.clientConfigXmlLocation.toAbsolutePath());
		logger.info("Updater version: {}", clientUpdaterVersion);
	}

	/**
	 * Strips the trailing admin suffix: example-server-admin becomes example-server, while a name
	 * without it is returned as is.
	 */
	private String getServerName() {
		final boolean isAdmin = this.serverNameWithClientType.endsWith(ADMIN_CLIENT_TYPE);
		if (isAdmin == false) {
			return this.serverNameWithClientType;
		}
		return StringUtils.substringBeforeLast(this.serverNameWithClientType, ADMIN_CLIENT_TYPE);
	}

	public String getServerNameWithClientType() {
		return this.serverNameWithClientType;
	}

	/**
	 * Example with 64 bits and updater version 3 for a base ending in /example-server: the name is
	 * example-server, it has no admin suffix, so the URL is the base plus
	 * /...-conf-example-server-basic-64bit.xml?updaterVersion=3. Only the admin variant drops the
	 * basic marker.
	 */
	public URL getFullConfigurationUrl() throws MalformedURLException {
		final String translatedServerNameWithClientType = stableToNovaIfNeedKeepAdmin(this.serverNameWithClientType);

		String urlPostfix;
		// non-admin client
		if (this.serverNameWithClientType.endsWith(ADMIN_CLIENT_TYPE) == false) {
			urlPostfix = String.format("itrack-client-updater-conf-%s-basic-%dbit.xml", translatedServerNameWithClientType, this.architectureType.getBits());
			// admin client
		} else {
			urlPostfix = String.format("itrack-client-updater-conf-%s-%dbit.xml", translatedServerNameWithClientType, this.architectureType.getBits());
		}
		return new URL(this.configurationUrl + '/' + urlPostfix + "?updaterVersion=" + this.clientUpdaterVersion.asInt());
	}

	/**
	 * Maps the "stable" server name to "nova", keeping the admin suffix; other names are returned unchanged.
	 */
	private static String stableToNovaIfNeedKeepAdmin(@Nonnull final String itrackServerName) {
		Preconditions.checkNotNull(itrackServerName, "itrackServerName cannot be null");
		if (itrackServerName.equals("stable")) {
			return "nova";
		} else if (itrackServerName.equals("stable-admin")) {
			return "nova-admin";
		} else {
			return itrackServerName;
		}
	}

	/**
	 * Returns the base URL after one trailing slash was removed.
	 */
	@VisibleForTesting
	protected String getConfigurationUrl() {
		return this.configurationUrl;
	}

	protected Path getClientLocation() {
		return this.clientLocation;
	}

	protected Path getClientConfigXmlLocation() {
		return this.clientConfigXmlLocation;
	}

	@Nonnull
	public File getBaseDir() {
		return this.baseDirectory;
	}

	@Nonnull
	public OS getCurrentOs() {
		// The null check turns an unset OS.CURRENT into an immediate NullPointerException with a
		// message.
		return Preconditions.checkNotNull(OS.CURRENT, "OS.CURRENT cannot be null");
	}

	@Nonnull
	public ClientUpdaterVersion getClientUpdaterVersion() {
		return this.clientUpdaterVersion;
	}
}
