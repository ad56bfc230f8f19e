/*
 * Abstraction for the machine's physical memory size in megabytes, which getXmxMB receives.
 */
package com.lorrevan.updater;

interface RamSizeProvider {

    public int getRamMB();
}
