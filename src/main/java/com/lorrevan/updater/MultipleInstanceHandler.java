/*
 * Keeps a second updater or client from working on the same client directory by holding an
 * operating-system file lock on client.lck inside it. checkRunning creates the directory if
 * needed, opens the file and tries a non-blocking lock. Any failure along the way becomes a
 * NO_MULTIPLE_INSTANCES fatal error. The lock lasts as long as the RandomAccessFile stays open in
 * the field. releaseLock closes it and can be called any number of times.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class MultipleInstanceHandler {
    
    private static final Logger logger = LoggerFactory.getLogger(MultipleInstanceHandler.class);
    @Nullable
    private RandomAccessFile clientLockRandomAccessFile;
    
    public void checkRunning(Path clientDir) throws RuntimeFatalError {
        Preconditions.checkNotNull(clientDir, "clientDir cannot be null");
        logger.info("checkRunning for {}", clientDir);

        // A missing directory is created first, because the lock file lives inside it. If creation
        // fails, it is reported as the same multiple-instance error.
        if (!Files.exists(clientDir)) {
            logger.info("Client working directory does not exists, we created it to: {}", clientDir.toAbsolutePath());
            try {
                Files.createDirectories(clientDir);
            } catch (IOException e) {
                logger.error("Can't create client working directory: {}", e.getMessage());
                throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
            }
        }        
        checkClient(clientDir);
    }
    
    private void checkClient(Path clientDir) {
        File lockfile = new File(clientDir.toFile(), "client.lck");
        
        try {
            // A second checkRunning without a releaseLock in between throws IllegalStateException,
            // not RuntimeFatalError, so main reports it with the generic message.
            Preconditions.checkState(clientLockRandomAccessFile == null, "clientLockRandomAccessFile should be null");
            clientLockRandomAccessFile = new RandomAccessFile(lockfile, "rw");
            FileChannel fileChannel = clientLockRandomAccessFile.getChannel();
            // tryLock does not block. It returns null when another process holds an overlapping
            // lock.
            FileLock fileLock = fileChannel.tryLock();
            // The file stays open in the field on this path; main's finally call to releaseLock
            // closes it.
            if (fileLock == null) {
                logger.error("An iTrack client or an iTrack client updater is already running. Lock file location: {}", lockfile.getAbsoluteFile());
                throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
            }
            logger.info("Locked: {}", lockfile.getAbsolutePath());
        } catch (IOException e) {
            // Covers I/O failures while opening the file or locking it, for example a lock file
            // that cannot be opened for writing.
            throw new RuntimeFatalError(FatalError.NO_MULTIPLE_INSTANCES);
        }
    }
    
    public void releaseLock() {
        try {
            if (clientLockRandomAccessFile != null) {
                // Closing the file also closes its channel, which releases the lock.
                clientLockRandomAccessFile.close();
                logger.info("Unlocked.");                
                // Clearing the field makes later releaseLock calls do nothing and lets
                // checkRunning run again.
                clientLockRandomAccessFile = null;
            }
        } catch (IOException e) {
            logger.error("Can not close random access file: {}", e.getMessage());
        }
    }
}
