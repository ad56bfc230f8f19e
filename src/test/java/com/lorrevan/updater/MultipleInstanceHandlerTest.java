/*
 * Checks MultipleInstanceHandler against a separate FileLocker JVM that holds client.lck in the
 * test's client directory. While the holder keeps the lock, checkRunning fails with
 * NO_MULTIPLE_INSTANCES. A second locker started at that point also reports "Lock failed.". Once
 * the holder is told through stdin to stop and exits, checkRunning succeeds and the lock is
 * released again.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.itrack.filelocker.FileLockerMain;
import hu.lorrevan.itrack.filelocker.InputReader;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipleInstanceHandlerTest {

	@TempDir
	Path clientDir;

	private Process fileLocker() throws Exception {
		// The arguments are 60 lock seconds and the path of the lock file, with the client
		// directory also used as the child's user home.
		return JavaProcess.of(clientDir.toFile(), clientDir.toString(), FileLockerMain.class,
				"60", clientDir.resolve("client.lck").toString()).start();
	}

	@Test
	void refusesWhileFileLockerHoldsClientLockAndRunsAfterRelease() throws Exception {
		Process holder=fileLocker();
		try {
			InputReader holderOutput=new InputReader(holder.getInputStream());
			// The holder's output is read on its own thread, so waitFor can block until a given
			// text has been printed.
			new Thread(holderOutput).start();
			holderOutput.waitFor("Locked...", 30, TimeUnit.SECONDS);

			MultipleInstanceHandler handler=new MultipleInstanceHandler();
			assertEquals(FatalError.NO_MULTIPLE_INSTANCES,
					assertThrows(RuntimeFatalError.class, () -> handler.checkRunning(clientDir)).getError());
			// releaseLock is called here even though checkRunning has just failed.
			handler.releaseLock();

			Process second=fileLocker();
			assertTrue(second.waitFor(30, TimeUnit.SECONDS));
			assertTrue(new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
					.contains("Lock failed."));

			OutputStream holderInput=holder.getOutputStream();
			// A newline on the holder's stdin ends its wait before the 60 seconds run out.
			holderInput.write('\n');
			holderInput.flush();
			holderOutput.waitFor("Waiting ends due to user input.", 30, TimeUnit.SECONDS);
			assertTrue(holder.waitFor(30, TimeUnit.SECONDS));

			handler.checkRunning(clientDir);
			handler.releaseLock();
		} finally {
			// destroy stops the holder if an assertion failed before it exited on its own.
			holder.destroy();
		}
	}
}
