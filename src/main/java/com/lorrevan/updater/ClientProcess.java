/*
 * Wraps a started client Process and exposes only a bounded wait for it to exit. waitFor returns
 * true if the process ended within the timeout and false otherwise.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class ClientProcess {

	@Nonnull
	private final Process delegate;

	protected ClientProcess(@Nonnull Process delegate) {
		super();
		this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
	}

	public boolean waitFor(long timeout, @Nonnull TimeUnit unit) throws InterruptedException {
		Preconditions.checkNotNull(unit, "unit cannot be null");
		return delegate.waitFor(timeout, unit);
	}
}
