/*
 * Builds the path of the platform-specific JDK jar inside the client directory from the detected
 * operating system family and the bit width of the architecture type. For example, on Windows with
 * getBits() returning 64 the file is "windows-x64.jar". Operating systems other than Windows,
 * macOS and Linux raise a fatal error.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdkJarHandler {
    private static final Logger logger = LoggerFactory.getLogger(JdkJarHandler.class);

    public File getOsJdkJarFile(@Nonnull File itrackClientDirectory, @Nonnull ArchitectureType architectureType) {
        Preconditions.checkNotNull(itrackClientDirectory, "itrackClientDirectory cannot be null");

        String operatingSystem = getOperatingSystem();
        String filename = String.format("%s-x%s.jar", operatingSystem, architectureType.getBits());
        return new File(itrackClientDirectory, filename);
    }

    private String getOperatingSystem() {
        // When os.name is not set, "generic" matches none of the checks below and ends in
        // UNKOWN_OPERATING_SYSTEM.
        String operationSystemWithSubType = System.getProperty("os.name", "generic").toLowerCase();
        if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "windows")) {
            return "windows";

        } else if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "mac")) {
            return "osx";

        } else if (StringUtils.containsIgnoreCase(operationSystemWithSubType, "nux")) {
            return "linux";

        } else {
            // Reads the property again only so the log line can show it.
            String os = System.getProperty("os.name", "generic").toLowerCase();
            logger.error("Unkown operating system: {}", os);
            throw new RuntimeFatalError(FatalError.UNKOWN_OPERATING_SYSTEM);
        }
    }
}
