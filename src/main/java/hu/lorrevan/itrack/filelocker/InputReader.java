/*
 * Collects everything read from an input stream into a shared buffer on a background thread, and
 * lets other threads block until the buffer meets a condition or a timeout passes. run is meant to
 * execute on its own thread; it decodes the stream as UTF-8 and appends each character under a
 * Guava Monitor. waitFor and waitForNotEmpty wait on Monitor guards over that same buffer. Leaving
 * the monitor after each append is what lets Guava re-check the guards and wake waiting threads.
 */
package hu.lorrevan.itrack.filelocker;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Monitor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputReader implements Runnable {
    @Nonnull private final InputStreamReader inputStreamReader;
    /**
     * Only grows and is never cleared, so a guard that has become true stays true.
     */
    @GuardedBy("monitor") private final StringBuilder result = new StringBuilder();
    private final Monitor monitor = new Monitor();
    private static final Logger logger = LoggerFactory.getLogger(InputReader.class);

    public InputReader(@Nonnull final InputStream inputStream) {
        Preconditions.checkNotNull(inputStream, "inputStream cannot be null");
        this.inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
    }

    @Override
    public void run() {
        try {
            int data;
            // Reads one char at a time so that waiters are woken after each character rather than
            // after a whole line; -1 marks end of stream and ends the loop.
            while ((data = inputStreamReader.read()) >= 0) {
                monitor.enter();
                try {
                    result.append((char) data);
                } finally {
                    monitor.leave();
                }
            }
        } catch (Throwable t) {
            // Any failure, including an I/O error on the stream, only logs and stops reading;
            // threads still waiting then run into their timeouts.
            logger.error("InpuReader error, reading stopped: {}", t.getMessage(), t);
        }
    }

    public void waitFor(@Nonnull final String expected, final long timeout, @Nonnull final TimeUnit unit)
            throws InterruptedException, TimeoutException {
        logger.info("waitFor: '{}'", expected);
        Preconditions.checkNotNull(expected, "expected cannot be null");
        Preconditions.checkNotNull(unit, "unit cannot be null");
        // The Monitor evaluates this guard while it is held, so contains may read the buffer. It
        // matches anywhere in everything read so far, so text received before the call counts:
        // after input "ab", waitFor("b") returns at once.
        Monitor.Guard contains = new Monitor.Guard(monitor) {
            @Override
            public boolean isSatisfied() {
                return InputReader.this.contains(expected);
            }
        };

        monitor.enter();
        try {
            // False if the guard is still unsatisfied when the timeout expires; an interrupt while
            // waiting throws InterruptedException.
            boolean satisfied = monitor.waitFor(contains, timeout, unit);
            if (!satisfied) {
                throw new TimeoutException("Timeout waiting for '" + expected + "' in '" + result + "'");
            }
        } finally {
            monitor.leave();
        }
        logger.info("waitFor: '{}' done", expected);
    }

    @GuardedBy("monitor")
    private boolean contains(final String expected) {
        return result.indexOf(expected) != -1;
    }
    
    public boolean waitForNotEmpty(final long timeout, @Nonnull final TimeUnit unit) throws InterruptedException {
        Monitor.Guard notEmpty = new Monitor.Guard(monitor) {
            @Override
            public boolean isSatisfied() {
                // True from the first character read onward, so a single character reaching the
                // stream ends the wait.
                return result.length() > 0;
            }
        };

        final boolean satisfied;
        logger.info("waitForNotEmpty...");
        monitor.enter();
        try {
            // Unlike waitFor, a timeout is reported to the caller as false rather than as an
            // exception.
            satisfied = monitor.waitFor(notEmpty, timeout, unit);
        } finally {
            monitor.leave();
        }
        logger.info("waitForNotEmpty done, notEmpty: {}", satisfied);
        return satisfied;
    }
}
