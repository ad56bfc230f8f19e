/*
 * Maps each JVM bitness to a heap range in megabytes and derives the client's heap size from a
 * preferred value and the installed RAM.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import javax.annotation.Nonnull;

enum ArchitectureType {
	
	_32BIT(32,256,1024),
	_64BIT(64,256,2048);
	
	private final int bits;
	private final int minXmxMB;
	private final int maxXmxMB;
	
	private ArchitectureType(int bits, int minXmxMB, int maxXmxMB) {
		this.bits=bits;
		Preconditions.checkArgument(minXmxMB<=maxXmxMB);
		this.minXmxMB=minXmxMB;
		this.maxXmxMB=maxXmxMB;
	}

	public int getBits()  {
		return bits;
	}
	
	public int getXmxMB(int preferredMB, @Nonnull RamSizeProvider ramSizeProvider) {
		int ramMB=Preconditions.checkNotNull(
				ramSizeProvider, "ramSizeProvider cannot be null").getRamMB();
		// On 64-bit, preferred 4096 with 6000 MB RAM gives min(4096, 3000) = 3000, which is
		// constrained to 2048. With 300 MB RAM, 150 rises to 256.
		int clampedToRamHalf=Math.min(preferredMB, ramMB/2);
		return Ints.constrainToRange(clampedToRamHalf, minXmxMB, maxXmxMB);
	}
}
