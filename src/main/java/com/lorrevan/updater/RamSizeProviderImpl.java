/*
 * Reports total physical memory in megabytes, measured once when the class loads, using the JVM's
 * operating-system MXBean. When that bean does not provide the com.sun.management extension, a
 * fixed 1024 MB is used instead.
 */
package com.lorrevan.updater;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RamSizeProviderImpl implements RamSizeProvider {

    private static final Logger logger = LoggerFactory.getLogger(RamSizeProviderImpl.class);
    /**
     * Computed once during class initialization and shared by all instances, so getRamMB never
     * measures again.
     */
    private static final int RAM_MB = obtainPhysicalMemoryMB();

    @Override
    public int getRamMB() {
        return RAM_MB;
    }

    private static int obtainPhysicalMemoryMB() {
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean) {
            long totalPhysicalMemorySize = ((com.sun.management.OperatingSystemMXBean) operatingSystemMXBean).getTotalPhysicalMemorySize();
            return toMB(totalPhysicalMemorySize);
        } else {
            int defaultMB = 1024;
            logger.warn("Could not determine physical memory size from {}, using default {} MB", operatingSystemMXBean, defaultMB);
            return defaultMB;
        }
    }

    private static int toMB(long bytes) {
        // Rounds to the nearest megabyte. For example, 8589934592 bytes divided by 1048576 gives
        // 8192, and 1572864 bytes gives 1.5, which rounds to 2.
        return (int) Math.round(bytes / (1024.0 * 1024));
    }
}
