/*
 * Tests InputReader waiting for text on a stream, and FileLockerMain's checks of its arguments.
 */
package hu.lorrevan.itrack.filelocker;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class FileLockerTest {

	@Test
	void waitsForTextOnStreamUntilTimeout() throws Exception {
		PipedOutputStream out=new PipedOutputStream();
		// Piped streams let the test write what the reader reads on its own thread. The thread is
		// a daemon, so a blocked read cannot keep the JVM alive.
		InputReader reader=new InputReader(new PipedInputStream(out));
		Thread thread=new Thread(reader);
		thread.setDaemon(true);
		thread.start();
		out.write("first line\nsecond".getBytes(StandardCharsets.UTF_8));
		out.flush();
		// "second" has no line break after it, so waitFor matches text that is not yet ended by a
		// newline.
		reader.waitFor("second", 10, TimeUnit.SECONDS);
		// Nothing more is written, so waiting for "third" ends in TimeoutException after 200 ms.
		assertThrows(TimeoutException.class, () -> reader.waitFor("third", 200, TimeUnit.MILLISECONDS));
	}

	@Test
	void rejectsWrongArguments() throws Exception {
		PrintStream original=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		// main reports bad arguments on System.out, which is captured here and restored in
		// finally.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			// A single argument gets the usage text, and lock seconds of 0 are rejected before the
			// lock file is used.
			FileLockerMain.main(new String[] {"5"});
			FileLockerMain.main(new String[] {"0", "unused.lck"});
		} finally {
			System.setOut(original);
		}
		String text=printed.toString(StandardCharsets.UTF_8);
		assertTrue(text.contains("Usage: java filelocker.jar <lockSeconds> <lockFile>"), text);
		assertTrue(text.contains("Invalid lockSeconds: 0"), text);
	}
}
