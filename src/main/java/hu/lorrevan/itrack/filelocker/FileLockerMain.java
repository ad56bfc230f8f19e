/*
 * Holds an exclusive lock on the file named on the command line for a number of seconds, or until
 * something is typed on standard input. main checks the two arguments, opens the file for reading
 * and writing (creating it if absent) and takes a non-blocking lock on its channel. It then calls
 * doWaiting, which blocks on an InputReader over System.in. Closing the file in the
 * try-with-resources closes the channel, which releases the lock.
 */
package hu.lorrevan.itrack.filelocker;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;

public final class FileLockerMain {
    private FileLockerMain() {
    }

    public static void main(final String[] args) throws Exception {
        if (args != null && args.length == 2) {
            // A non-numeric first argument makes parseInt throw NumberFormatException out of main;
            // zero and negative values are rejected below.
            final int lockSeconds = Integer.parseInt(args[0]);
            if (lockSeconds <= 0) {
                System.out.println("Invalid lockSeconds: " + args[0]);
                return;
            }
            System.out.println("Lock seconds: " + lockSeconds);
            final File lockFile = new File(args[1]);
            System.out.println("Lock file: " + lockFile.getAbsolutePath());

            try {
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
                    final FileChannel fileChannel = randomAccessFile.getChannel();
                    // tryLock returns null at once instead of waiting when another process holds
                    // an overlapping lock, so a second locker reports failure rather than
                    // blocking.
                    final FileLock lock = fileChannel.tryLock();
                    if (lock == null) {
                        System.out.println("Lock failed.");
                        return;
                    }
                    System.out.println("Locked...");
                    doWaiting(lockSeconds);
                }
            } finally {
                System.out.println("Unlocked.");
            }
        } else {
            System.out.println("Invalid argument count");
            System.out.println("Usage: java filelocker.jar <lockSeconds> <lockFile>");
        }
    }

    /**
     * Except the timeout, this method will end when a new input is read from System.in.
     *
     * @param lockSeconds timeout in seconds
     * @throws InterruptedException on interrupt
     */
    private static void doWaiting(final int lockSeconds) throws InterruptedException {
        final InputReader inputReader = new InputReader(System.in);

        final Thread inputReaderThread = new Thread(inputReader);
        // Daemon so the reader, which can stay blocked on System.in after the timeout, does not
        // keep the JVM alive once main returns.
        inputReaderThread.setDaemon(true);
        inputReaderThread.start();

        // False when lockSeconds pass with nothing read; the method then just returns and the
        // caller closes the file.
        final boolean inputRead = inputReader.waitForNotEmpty(lockSeconds, TimeUnit.SECONDS);
        if (inputRead) {
            System.out.println("Waiting ends due to user input.");
        }
    }
}
