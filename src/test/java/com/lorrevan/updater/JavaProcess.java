package com.lorrevan.updater;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

/**
 * Test helper: a child JVM on the test's class path, as a user would start the program.
 */
public final class JavaProcess {

	private JavaProcess() {
	}

	public static ProcessBuilder of(File workDir, String userHome, Class<?> main, String... args) throws IOException {
		// Uses the same Java installation as the running test.
		String java=Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		ProcessBuilder builder=new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Duser.home="+userHome, main.getName());
		builder.command().addAll(List.of(args));
		// Standard error is merged into standard output, so one stream carries all output.
		return builder.directory(workDir).redirectErrorStream(true);
	}
}
