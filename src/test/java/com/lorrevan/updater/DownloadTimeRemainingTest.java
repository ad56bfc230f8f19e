/*
 * Drives DownloadTimeRemaining with a Ticker that returns the mutable nanos field, so the test
 * moves time by hand instead of sleeping.
 */
package com.lorrevan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Ticker;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DownloadTimeRemainingTest {

	private long nanos=TimeUnit.SECONDS.toNanos(100);

	private final DownloadTimeRemaining remaining=new DownloadTimeRemaining(new Ticker() {
		@Override
		public long read() {
			return nanos;
		}
	});

	@Test
	void estimatesFromElapsedTimeAndFraction() {
		remaining.start();
		nanos+=TimeUnit.SECONDS.toNanos(30);
		// Thirty seconds for a quarter of the work gives 120 s in all, so 90 s remain, shown as
		// 01:30.
		assertEquals("01:30", remaining.getRemainingTime(0.25f));
	}

	@Test
	void noEstimateBeforeStartOrBelowOnePercent() {
		assertEquals("n/a", remaining.getRemainingTime(0.5f));
		remaining.start();
		// A fraction of 0.005 is half a percent.
		assertEquals("n/a", remaining.getRemainingTime(0.005f));
	}
}
