package com.lorrevan.updater;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.google.common.base.Preconditions;

import java.io.InputStream;

import org.slf4j.LoggerFactory;

/**
 * Replaces logback's default configuration with the one read from a stream.
 */
public class LogbackTools {

	private LogbackTools() {
	}

	/**
	 * @throws NullPointerException the stream is null, e.g. no logback.xml was found
	 */
	public static void init(InputStream in) throws JoranException {
		// Checked before the reset, so a missing file leaves the default logging in place instead
		// of none.
		Preconditions.checkNotNull(in, "logback.xml not found");
		LoggerContext context=(LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator=new JoranConfigurator();
		configurator.setContext(context);
		// Drops the appenders and loggers of the default configuration, so only what the stream
		// defines stays active.
		context.reset();
		configurator.doConfigure(in);
	}
}
