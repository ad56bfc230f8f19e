/*
 * Estimates the remaining download time by linear extrapolation from the time elapsed since
 * start() and the fraction completed, formatted as mm:ss or "n/a". start() must be called first:
 * until then the stored start time is zero and every estimate is "n/a".
 */
package com.lorrevan.updater;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTimeRemaining {

	private static final Logger logger=LoggerFactory.getLogger(DownloadTimeRemaining.class);
	
	@Nonnull
	private final Ticker ticker;
	
	private long downloadStartTimeMillis;
	
	public DownloadTimeRemaining() {
		this(Ticker.systemTicker());
	}
	
	@VisibleForTesting
	protected DownloadTimeRemaining(@Nonnull Ticker ticker) {
		super();
		this.ticker=Preconditions.checkNotNull(ticker, "ticker cannot be null");
	}

	/**
	 * Mark the download start time for further reference.
	 */
	public void start() {
		// Ticker reads nanoseconds, and dividing by 1000000 gives milliseconds.
		downloadStartTimeMillis=ticker.read()/1000000;
	}
		
	public String getRemainingTime(float frac) {
		try {
			if (frac<0 || frac>1.0 || downloadStartTimeMillis==0L) return "n/a";
			long elapsedTimeMillis=(ticker.read()/1000000)-downloadStartTimeMillis;
			int percent=(int)(frac*100);
			// Fractions below 0.01 truncate to 0 percent and would otherwise divide by zero in the
			// next step.
			if (percent==0) return "n/a";
			// For example, 30 s elapsed at frac 0.25 gives percent 25, a finish time of 30000 *
			// 100 / 25 = 120000 ms and 90000 ms remaining, shown as 01:30.
			long calculatedFinishMillis=(elapsedTimeMillis*100)/percent;
			long remainingTime=calculatedFinishMillis-elapsedTimeMillis;
			if (remainingTime<0L) return "n/a";
			boolean padWithZeros=true;
			return DurationFormatUtils.formatDuration(remainingTime, "mm:ss", padWithZeros);
		} catch (RuntimeException e) {
			logger.warn("Exception in download time remaining: {}", e.getMessage());
			return "n/a";
		}
	}
}
