/*
 * Checks the text of fatal-error messages, and runs the whole updater as a separate JVM against a
 * local HTTP server that serves files from stubs/update-server. The end-to-end test builds a user
 * home holding a clientconfig.xml with a 700 MB heap limit, and a work directory holding
 * conf/logback.xml. It then checks the exit code, the -Xmx that the started client wrote down, and
 * the updater's own log file.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItrackClientUpdaterMainTest {

	@TempDir
	Path temp;

	@Test
	void messageHoldsUserTextErrorCodeAndDetails() {
		// The details are trimmed and placed after the user text and error code, each part
		// separated by a blank line; with null details the message ends after the code.
		assertEquals("Could not extract the JDK files.\n\nError code: 6\n\nbad zip",
				ItrackClientUpdaterMain.getMessage(FatalError.JAR_EXTRACT, " bad zip "));
		assertEquals("Unknown operating system.\n\nError code: 9",
				ItrackClientUpdaterMain.getMessage(FatalError.UNKOWN_OPERATING_SYSTEM, null));
	}

	/**
	 * Serves stubs/update-server as the stand-in update server and runs the updater as a user does.
	 */
	@Test
	void updatesAndStartsClientWithConfiguredHeapAndLogsThroughConfLogback() throws Exception {
		Path root=Paths.get("stubs", "update-server").toAbsolutePath();
		// The fixed port 8765 has to match the URL passed to the updater below, so the test fails
		// if another process holds that port.
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			// The request path without its leading slash is resolved under root, and a missing or
			// empty file is answered with a 404 and no body.
			Path file=root.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body=Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(body.length>0 ? 200 : 404, body.length>0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Path home=Files.createDirectories(temp.resolve("home"));
			// The 700 MB limit written into this clientconfig.xml is what the started client must
			// receive, as -Xmx700m, below.
			Path conf=Files.createDirectories(home.resolve(".iTrack-client-example-server/conf/default"));
			Files.writeString(conf.resolve("clientconfig.xml"),
					"<clientconfig><resourcesconfig heapLimitMB=\"700\"/></clientconfig>");
			Path work=Files.createDirectories(temp.resolve("work"));
			Files.createDirectories(work.resolve("conf"));
			// The updater runs with work as its current directory, so this conf/logback.xml and
			// the relative updater.log it names both resolve there.
			Files.writeString(work.resolve("conf/logback.xml"), "<configuration>"
					+ "<appender name=\"FILE\" class=\"ch.qos.logback.core.FileAppender\"><file>updater.log</file>"
					+ "<encoder><pattern>%logger %msg%n</pattern></encoder></appender>"
					+ "<root level=\"INFO\"><appender-ref ref=\"FILE\"/></root></configuration>");

			// user.home points at the home built above, and JavaProcess merges stderr into stdout,
			// so all console output lands in console.txt.
			Process updater=JavaProcess.of(work.toFile(), home.toString(), ItrackClientUpdaterMain.class,
					"http://localhost:8765/example-server")
					.redirectOutput(work.resolve("console.txt").toFile()).start();
			assertTrue(updater.waitFor(60, TimeUnit.SECONDS), "updater did not finish");
			assertEquals(0, updater.exitValue());

			File started=work.resolve("example-server/client-started.txt").toFile();
			// The client may write its file after the updater has exited, so the test polls up to
			// 100 times at 100 ms, about ten seconds.
			for (int i=0; i<100 && !started.exists(); i++) Thread.sleep(100);
			assertEquals("-Xmx700m", Files.readString(started.toPath()).trim());

			String log=Files.readString(work.resolve("updater.log"));
			assertTrue(log.contains("iTrack-client-updater finished"), log);
			// DefaultUpdateHandler prints its progress to System.out, which reaches SLF4J.
			assertTrue(log.contains("org.update4j.service.DefaultUpdateHandler"), log);
		} finally {
			server.stop(0);
		}
	}
}
