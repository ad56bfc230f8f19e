/*
 * Lists the updater's fatal failures, each with a numeric code, a localized user message and a
 * fixed English log text. The user message is looked up once, when the enum is initialized, from
 * the ResourcePool resource named "updater". A later change to that resource is therefore not
 * reflected.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum FatalError {

	CONFIG_URL_INVALID(1, "error.invalid_url", "Invalid config url"),
	CONFIG_FILE_OPEN(2, "error.colud_not_open_configurtation_file", "Could not open configuration file, please check the internet connection"),
	/**
	 * CONFIG_UPDATE and UPDATE_FAILED share the message key and log text; only codes 3 and 4 tell
	 * them apart.
	 */
	CONFIG_UPDATE(3, "error.update", "A problem occured during the update"),
	UPDATE_FAILED(4, "error.update", "A problem occured during the update"),
	PROGRAM_ARGUMENTS_COUNT(5, "error.missing_arguments", "Configuration URL not found. Please give a configuration URL to the program arguments."),
	JAR_EXTRACT(6, "error.extract", "Could not extract jar file"),
	START_FILE_NOT_FOUND(7, "error.start", "Could not start iTrack. Start file not found"),
	CONFIG_SERVER_ERROR(8, "error.download", "Could not download configuration file, please retry later"),
	UNKOWN_OPERATING_SYSTEM(9, "error.unkown_operating_system", "Unkown operating system"),
	UNSUPPORTED_UPDATER_VERSION(10, "error.unsupported_updater_version", "Unsupported updater version"),
	NO_MULTIPLE_INSTANCES(11, "error.no_multiple_itrack_intances", "Running multiple iTrack instances is not supported, please stop other running iTrack instance before starting a new one");

	private final int errorCode;

	@Nonnull
	private final String userMessage;

	@Nonnull
	private final String log;
	
	/**
	 * This is an instance field because an enum constructor may not read the enum's own
	 * non-constant static fields, which are not yet initialized while the constants are being
	 * built.
	 */
	private final ResourceHolder resourceUpdater=ResourcePool.getResource("updater");
	
	private FatalError(@Nonnull int errorCode, @Nonnull String userMessageKey, @Nonnull String log) {
		this(errorCode, userMessageKey, log, null);
	}
	
	private FatalError(int errorCode, 
			@Nonnull String userMessageKey, @Nonnull String log, 
			@Nullable String details) {
		this.errorCode=errorCode;
		this.userMessage=resourceUpdater.getString(Preconditions.checkNotNull(
				userMessageKey, "userMessageKey cannot be null"));
		this.log=Preconditions.checkNotNull(log, "logMessage cannot be null");
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Nonnull
	public String getUserMessage() {
		return userMessage;
	}

	@Nonnull
	public String getLog() {
		return log;
	}
	
}
