/*
 * Holds the updater's own version as an integer of at least 1, enforced at construction, and
 * compares it inclusively against a required minimum: version 3 meets a minimum of 3 but not 4.
 */
package com.lorrevan.updater.versionchecker;

import com.google.common.base.Preconditions;

public class ClientUpdaterVersion {
	private final int version;

	public ClientUpdaterVersion(final int version) {
		Preconditions.checkArgument(version >= 1, "Invalid version: %s", version);
		this.version = version;
	}
	
	public boolean isGreaterOrEqualTo(final int version) {
		return this.version >= version; 
	}
	
	public int asInt() {
		return this.version;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append("ClientUpdaterVersion [version=");
		result.append(this.version);
		result.append(']');
		return result.toString();
	}
}
