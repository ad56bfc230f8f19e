/*
 * Runs ConfigurationXmlDownloader against an in-process HTTP server on a loopback port. The server
 * is created fresh before each test and stopped after it, so no test sees another's server. A
 * readable answer yields its properties. A 404, an empty body and a non-XML body each end in
 * CONFIG_SERVER_ERROR, while a port with no listener ends in CONFIG_FILE_OPEN.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigurationXmlDownloaderTest {

	private HttpServer server;

	private void serve(String path, int status, String body) {
		server.createContext(path, exchange -> {
			byte[] bytes=body.getBytes(StandardCharsets.UTF_8);
			// An empty body is sent with length -1, which HttpServer reads as "no response body";
			// 0 would instead mean a chunked body of unknown length.
			exchange.sendResponseHeaders(status, bytes.length==0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back from the server
		// address.
		server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/ok", 200, "<configuration><properties>"
				+ "<property key=\"minimalClientUpdaterVersion\" value=\"1\"/></properties></configuration>");
		serve("/missing", 404, "not here");
		serve("/empty", 200, "");
		serve("/text", 200, "not xml");
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:"+server.getAddress().getPort()+path);
	}

	private FatalError errorOf(URL url) {
		// The downloader reports failures by throwing RuntimeFatalError, and the test compares
		// only the FatalError it carries.
		return assertThrows(RuntimeFatalError.class, () -> new ConfigurationXmlDownloader().download(url)).getError();
	}

	@Test
	void downloadsConfiguration() throws Exception {
		assertEquals("1", new ConfigurationXmlDownloader().download(url("/ok"))
				.getResolvedProperty("minimalClientUpdaterVersion"));
	}

	@Test
	void badAnswersAreServerErrors() throws Exception {
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(url("/missing")));
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(url("/empty")));
		assertEquals(FatalError.CONFIG_SERVER_ERROR, errorOf(url("/text")));
	}

	@Test
	void noServerMeansConfigurationCannotBeOpened() throws Exception {
		int freePort;
		// Binding port 0 and closing the socket at once leaves a port that was just free, so the
		// download most likely finds no listener there and fails to connect instead of getting an
		// HTTP answer.
		try (ServerSocket socket=new ServerSocket(0)) {
			freePort=socket.getLocalPort();
		}
		assertEquals(FatalError.CONFIG_FILE_OPEN, errorOf(new URL("http://127.0.0.1:"+freePort+"/ok")));
	}
}
