/*
 * Decides whether this process should be treated as 64-bit or 32-bit and keeps the result as an
 * ArchitectureType that is fixed when the object is constructed.
 */
package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class ArchitectureInfo {

	@Nonnull
	private final ArchitectureType architectureType;
	
	public ArchitectureInfo() {
		// A 64-bit JVM reports "64" in sun.arch.data.model. Otherwise the Windows environment is
		// checked, so a 32-bit JVM on 64-bit Windows still counts as 64-bit.
		boolean is64bit=StringUtils.equals(System.getProperty("sun.arch.data.model"), "64") || 
				isWindows64bit();
		this.architectureType=is64bit ? ArchitectureType._64BIT : ArchitectureType._32BIT;
		Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
	}
		
	@VisibleForTesting
	protected static boolean isWindows64bit() {
		String architectureWindows=System.getenv("PROCESSOR_ARCHITECTURE");
		if (StringUtils.endsWith(architectureWindows, "64")) return true;
		
		String architectureWindowsWow64=System.getenv("PROCESSOR_ARCHITEW6432");
		if (StringUtils.endsWith(architectureWindowsWow64, "64")) return true; 
		
		return false;
	}
	
	@Nonnull
	public ArchitectureType getArchitectureType()  {
		return architectureType;
	}
	
}
