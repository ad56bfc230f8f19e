/*
 * Launches the client start script as a child process. It reads the heap size for the given
 * architecture from the client configuration XML, passes it as the script's only argument, runs
 * the script in the given directory and returns the process wrapped in ClientProcess.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientStarter {

	private static final Logger logger=LoggerFactory.getLogger(ClientStarter.class);
	
	@Nonnull
	private final UpdaterConfiguration updaterConfiguration;
	
	@Nonnull
	private final LoadingWindow loadingWindow;
	
	@Nonnull
	private final ArchitectureType architectureType;

	public ClientStarter(
			@Nonnull UpdaterConfiguration updaterConfiguration, 
			@Nonnull LoadingWindow loadingWindow,
			@Nonnull ArchitectureType architectureType) {
		super();
		this.updaterConfiguration=Preconditions.checkNotNull(
				updaterConfiguration, "updaterConfiguration cannot be null");
		this.loadingWindow=Preconditions.checkNotNull(
				loadingWindow, "loadingWindow cannot be null");
		this.architectureType=Preconditions.checkNotNull(
				architectureType, "architectureType cannot be null");
	}
	
	/**
	 * Start itrack client.
	 * @throws RuntimeFatalError The start file is not found.
	 */
	public ClientProcess startItrackClient(@Nonnull File directory, @Nonnull String startFile) throws RuntimeFatalError {
		
		Preconditions.checkNotNull(directory, "directory cannot be null");
		Preconditions.checkNotNull(startFile, "startFile cannot be null");
		
		int xmxMB=MemoryConfiguration.getXmxConfiguration(
				updaterConfiguration.getClientConfigXmlLocation(), architectureType);
		
		// The command is the script path followed by the heap size in megabytes as a bare number.
		// No -Xmx prefix is added here.
		String[] command={startFile, Integer.toString(xmxMB)};
		ProcessBuilder processBuilder=new ProcessBuilder(command);
		
		try {
			
			logger.info("Starting iTrack client. Directory: {}, file: {}, xmx: {}", 
					directory, startFile, xmxMB);
			
			processBuilder.directory(directory);
			// The child's output and error go to this process's own console. The child then cannot
			// stall on a full pipe buffer, and its lines appear alongside the updater's log.
			processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process process=processBuilder.start();
			return new ClientProcess(process);
		} catch (IOException e) {
			// Any IOException from start becomes START_FILE_NOT_FOUND, whether the script is
			// missing or cannot be executed.
			throw new RuntimeFatalError(FatalError.START_FILE_NOT_FOUND, e);
		}
	}
	
}
