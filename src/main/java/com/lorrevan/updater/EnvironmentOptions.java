/*
 * Reads launcher options from JVM system properties and environment variables; a non-blank system
 * property takes precedence over the matching environment variable. It also builds a map keyed by
 * the same environment variable names. Blank or missing values count as unset, so the getters
 * return null or false rather than an empty string.
 */
package com.lorrevan.updater;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentOptions {

	private static final String ITRACK_HOMEWORKDIREXT_ENV="ITRACK_HOMEWORKDIREXT";
	private static final String ITRACK_HOMEWORKDIREXT_PROPERTY="itrack.homeworkdirext";
	private static final String DELETE_WORKDIR_ON_EXIT_ENV="ITRACK_DELETEWORKDIRONEXIT";
	private static final String DELETE_WORKDIR_ON_EXIT_PROPERTY="itrack.deleteWorkdirOnExit";
	private static final String ITRACK_USERNAME_ENV="ITRACK_USERNAME";
	private static final String ITRACK_PASSWORD_ENV="ITRACK_PASSWORD";
	
	public static File getItrackWorkdirExt(String homedir) {
		String sysWorkDirExt=System.getProperty(ITRACK_HOMEWORKDIREXT_PROPERTY);
		if (StringUtils.isNotBlank(sysWorkDirExt)) {
			// The work directory is homedir/.iTrack-client-<ext>; for example, ext "test" under
			// /home/u gives /home/u/.iTrack-client-test. The path is reported on stderr so the
			// override is visible.
			File workDir=new File(homedir, ".iTrack-client-"+sysWorkDirExt);
			System.err.println(
					"Default workdir overridden by "+ITRACK_HOMEWORKDIREXT_PROPERTY+" system property: "+workDir.getAbsolutePath());
			return workDir;
		}
		sysWorkDirExt=System.getenv(ITRACK_HOMEWORKDIREXT_ENV);
		if (StringUtils.isNotBlank(sysWorkDirExt)) {
			File workDir=new File(homedir, ".iTrack-client-"+sysWorkDirExt);
			System.err.println(
					"Default workdir overridden by "+ITRACK_HOMEWORKDIREXT_ENV+" environment variable: "+workDir.getAbsolutePath());
			return workDir;
		}
		// Null means neither the property nor the variable is set.
		return null;
	}
	
	public static boolean isDeleteWorkdirOnExit() {
		String deleteWorkdirOnExitSystemProperty=System.getProperty(DELETE_WORKDIR_ON_EXIT_PROPERTY);
		if (StringUtils.isNotBlank(deleteWorkdirOnExitSystemProperty)) {
			// parseBoolean accepts only "true", in any case. Any other non-blank value, such as
			// "yes", returns false without falling through to the environment variable.
			return Boolean.parseBoolean(deleteWorkdirOnExitSystemProperty);
		}
		String deleteWorkdirOnExitEnvironmentVariable=System.getenv(DELETE_WORKDIR_ON_EXIT_ENV);
		if (StringUtils.isNotBlank(deleteWorkdirOnExitEnvironmentVariable)) {
			return Boolean.parseBoolean(deleteWorkdirOnExitEnvironmentVariable);
		}
		return false;
	}

	public static String getUsername() {
		String username=System.getenv(ITRACK_USERNAME_ENV);
		if (StringUtils.isNotBlank(username)) return username;
		return null;
	}
	
	public static String getPassword() {
		String password=System.getenv(ITRACK_PASSWORD_ENV);
		if (StringUtils.isNotBlank(password)) return password;
		return null;
	}

	public static Map<String, String> createSudoItrackEnvironment(
			String workdirExt, String username, String password) {
		// Values are stored as given, including null, which HashMap allows. The delete-on-exit
		// entry is always "true", whatever the caller passes.
		Map<String, String> ret=Maps.newHashMap();
		ret.put(ITRACK_HOMEWORKDIREXT_ENV, workdirExt);
		ret.put(DELETE_WORKDIR_ON_EXIT_ENV, "true");
		ret.put(ITRACK_USERNAME_ENV, username);
		ret.put(ITRACK_PASSWORD_ENV, password);
		return ret;
	}
}
