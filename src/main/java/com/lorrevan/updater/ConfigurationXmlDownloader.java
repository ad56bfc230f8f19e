/*
 * Fetches the update4j configuration XML over HTTP and parses it into a Configuration. HTTP, size
 * and parse failures are reported as RuntimeFatalError. download builds a new OkHttpClient on each
 * call, checks the status, peeks at most 1 MiB of the body, rejects blank or oversized text and
 * passes the rest to Configuration.read. An IOException whose cause chain holds a known network or
 * parse type becomes a server error; any other IOException is a configuration-open error.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.update4j.Configuration;
import org.xml.sax.SAXException;

public class ConfigurationXmlDownloader {
	
	private static final Logger logger=LoggerFactory.getLogger(ConfigurationXmlDownloader.class);

	public Configuration download(@Nonnull URL url) {
		
		Preconditions.checkNotNull(url, "url cannot be null");
		
		logger.info("Download config file: {}", url);
		// Connecting and writing time out after 10 seconds, reading after 30.
		OkHttpClient client=new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		
		Request request=new Request.Builder()
			.url(url)
			.build();
			
		try (Response response=client.newCall(request).execute()) {
			logger.info("Response: {}", response);
			if (!response.isSuccessful()) {
				// An unsuccessful response is treated as a configuration server error.
				Exception cause=new Exception("Configuration download error: "+response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}
			// Read at most limitBytes of the body.
			long limitBytes=1024*1024;
			String body=toLimitedString(response, limitBytes);
			if (StringUtils.isBlank(body)) {
				Exception cause=new Exception("Configuration download error, empty body: "+response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}
			// The cap is 30% of the peek limit, counted in characters: 1048576 * 0.3 truncates to
			// 314572.
			long maximumBodyLength=(long)(limitBytes*0.3);
			if (body.length()>maximumBodyLength) {
				// Reject overly large bodies.
				Exception cause=new Exception("Configuration download error, too long body: "+response);
				throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, cause);
			}
			return createConfiguration(body);
			
		} catch (IOException e) {
			// Here are some known exceptions.
			handleAsConfigServerErrorIfType(e, EOFException.class);
			handleAsConfigServerErrorIfType(e, SSLException.class);
			handleAsConfigServerErrorIfType(e, SAXException.class);
			
			throw new RuntimeFatalError(FatalError.CONFIG_FILE_OPEN, e);
		}
	}

	/**
	 * ExceptionUtils.indexOfType also matches subclasses, so, for example, an
	 * SSLHandshakeException nested as a cause counts as an SSLException.
	 */
	private <T> void handleAsConfigServerErrorIfType(Exception exception, Class<T> clazz) {
		boolean found = ExceptionUtils.indexOfType(exception, clazz) >= 0;
		if (found) throw new RuntimeFatalError(FatalError.CONFIG_SERVER_ERROR, exception);
	}

	@Nonnull
	private Configuration createConfiguration(String body) throws IOException {
		Reader bodyReader=new StringReader(body);
		return Configuration.read(bodyReader);
	}

	@Nonnull
	private String toLimitedString(Response response, long limitBytes) throws IOException {
		// Peeks up to limitBytes bytes from the prefix of the response body.
		ResponseBody responseBody = response.peekBody(limitBytes);
		return toString(responseBody);
	}

	@Nonnull
	private String toString(ResponseBody responseBody) throws IOException {
		// charStream decodes using a byte-order mark or the Content-Type charset, defaulting to
		// UTF-8.
		final Reader bodyReader=responseBody.charStream();
		StringWriter stringWriter=new StringWriter();
		bodyReader.transferTo(stringWriter);
		return stringWriter.toString();
	}
}
