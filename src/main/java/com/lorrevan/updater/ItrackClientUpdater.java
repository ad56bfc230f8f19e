/*
 * Drives one client installation. update() downloads the configuration XML, checks that this
 * updater version can handle it and lets update4j bring the client files up to date.
 * extractJdkJar() unpacks the JDK jar for this OS and architecture into a jdk subdirectory.
 * startItrackClient() marks the Unix scripts executable and launches the platform script through
 * ClientStarter. The client directory is the base directory joined with the server name and client
 * type, fixed at construction. Each step reports progress text through the shared LoadingWindow
 * and turns failures into RuntimeFatalError.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersionChecker;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.update4j.OS;
import org.zeroturnaround.zip.ZipUtil;

public class ItrackClientUpdater {

	private static final Logger logger=LoggerFactory.getLogger(ItrackClientUpdater.class);
	
	private static final ResourceHolder resourceUpdater=ResourcePool.getResource("updater");

	@Nonnull
	private final File itrackClientDirectory;
	
	@Nonnull
	private final File jdkDirectory;
	
	@Nonnull
	private final UpdaterConfiguration updaterConfiguration;
	
	@Nonnull
	private final LoadingWindow loadingWindow;
	
	@Nonnull
	private final ArchitectureType architectureType;

	@Nonnull
	private final OS currentOs;
	
	public ItrackClientUpdater(
			@Nonnull UpdaterConfiguration updaterConfiguration, 
			@Nonnull LoadingWindow loadingWindow,
			@Nonnull ArchitectureType architectureType) {
		super();
		this.updaterConfiguration=Preconditions.checkNotNull(
				updaterConfiguration, "updaterConfiguration cannot be null");
		File baseDirectory=updaterConfiguration.getBaseDir();
		this.itrackClientDirectory=new File(baseDirectory,
				updaterConfiguration.getServerNameWithClientType()).getAbsoluteFile();
		// The JDK lives under the client directory, as in <base>/<serverNameWithClientType>/jdk.
		this.jdkDirectory=new File(itrackClientDirectory, "jdk");
		this.loadingWindow=Preconditions.checkNotNull(
				loadingWindow, "loadingWindow cannot be null");
		this.architectureType=Preconditions.checkNotNull(
				architectureType, "architectureType cannot be null");
		this.currentOs=Preconditions.checkNotNull(
				updaterConfiguration.getCurrentOs(), "currentOs cannot be null");
		logger.info("iTrack client directory: {}", itrackClientDirectory);
		logger.info("JDK directory: {}", jdkDirectory);
		logger.info("Current OS: {}", currentOs);
	}
	
	/**
	 * Execute update process
	 * @throws RuntimeFatalError Update process fails
	 */
	public void update() {
		
		URL url;
		try {
			url=updaterConfiguration.getFullConfigurationUrl();
		} catch (MalformedURLException e) {
			throw new RuntimeFatalError(FatalError.CONFIG_URL_INVALID, e);
		}
		ConfigurationXmlDownloader downloader=new ConfigurationXmlDownloader();
		// download throws RuntimeFatalError itself, so nothing is caught here. The compatibility
		// check below runs before update4j changes any file.
		Configuration config=downloader.download(url);
		
		ClientUpdaterVersionChecker versionChecker=new ClientUpdaterVersionChecker(
				updaterConfiguration.getClientUpdaterVersion());
		versionChecker.checkCompatibility(config);
		
		UpdateHandler updateHandler=new UpdateHandler(loadingWindow);
		try {
			// updateHandler is built around the loading window to receive update4j's progress. Any
			// exception, checked or unchecked, becomes CONFIG_UPDATE.
			config.update(updateHandler);
		} catch (Exception e) {
			throw new RuntimeFatalError(FatalError.CONFIG_UPDATE, e);
		}
		// This line is reached only after a successful update; on failure the remaining-time label
		// keeps its last value.
		loadingWindow.setRemainingDownloadTimeText("");
	}
	
	/**
	 * Extracts the jdk jar file for the current OS
	 * @throws RuntimeFatalError Extraction fails
	 */
	public void extractJdkJar() {
		
		loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_files"));
		try {
			
			JdkJarHandler jdkJarHandler=new JdkJarHandler();
			File osJdkJarFile=jdkJarHandler.getOsJdkJarFile(itrackClientDirectory, architectureType);
			logger.info("JDK jar file: {}", osJdkJarFile);
			
			ZipUtil.unpack(osJdkJarFile, jdkDirectory);
			
		} catch (Exception e) {
			// Any failure, including a missing jar for this OS and architecture, becomes
			// JAR_EXTRACT. The finally block shows the finished text even then.
			throw new RuntimeFatalError(FatalError.JAR_EXTRACT, e);
		} finally {
			loadingWindow.setInformationText(resourceUpdater.getString("info.extracting_finished"));
		}
	}
	
	private void setExecutableFilePermissions(File parent, String filename) {
		File file=new File(parent, filename);
		logger.info("Set executable: {} ({})", filename, file.getAbsolutePath());
		// The false argument grants execute permission to all users, not only the owner.
		file.setExecutable(true, false);
	}
	
	/**
	 * Start itrack client.
	 * @throws RuntimeFatalError The start file is not found.
	 */
	public ClientProcess startItrackClient() throws RuntimeFatalError {

		loadingWindow.setInformationText(resourceUpdater.getString("info.starting_itrack"));
		try {
			
			// Only Linux, Mac and Windows are supported.
			boolean unixBased=currentOs==OS.LINUX || currentOs==OS.MAC;
			boolean windows=currentOs==OS.WINDOWS;
			boolean supported=unixBased || windows;
			if (!supported) {
				String details="Operating system: "+System.getProperty("os.name", "generic").toLowerCase();
				// details carries the lowercased os.name, or "generic" when the property is unset.
				throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM, details);
			}
			
			String starter;
			if (unixBased) {
				String unixStarter="itrack-client.sh";
				setExecutableFilePermissions(itrackClientDirectory, unixStarter);
				// Both the script and jdk/bin/java get the execute bit, so on Unix this expects
				// extractJdkJar to have unpacked the JDK already.
				setExecutableFilePermissions(jdkDirectory, "bin/java");
				starter=unixStarter;
			} else if (windows) {
				starter="itrack-client.bat";
			} else {
				// The supported check above makes this branch unreachable; it keeps starter
				// definitely assigned for the compiler.
				throw new IllegalStateException("Unhandled OS: "+currentOs);
			}
			
			String starterFileAbsolutePath=new File(itrackClientDirectory, starter).getAbsolutePath();
			logger.info("Starter file: {} ({})", starter, starterFileAbsolutePath);
			
			ClientStarter clientStarter=new ClientStarter(
					updaterConfiguration, loadingWindow, architectureType);
			return clientStarter.startItrackClient(itrackClientDirectory, starterFileAbsolutePath);
		} finally {
			// Runs even when launching fails, so the window shows the started text before the
			// RuntimeFatalError propagates.
			loadingWindow.setInformationText(resourceUpdater.getString("info.itrack_started"));
		}
	}
	
	
}
