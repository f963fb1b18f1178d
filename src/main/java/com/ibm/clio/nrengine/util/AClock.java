/*
 * Stopwatch that measures wall-clock seconds from reset(). lap reads the elapsed time while the
 * clock runs, and stop freezes the end so later laps repeat the same value.
 */
package com.ibm.clio.nrengine.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An alternate clock utility
 * 
 * 
 * Used for timing functions
 */
final class AClock {

	long startTime = 0;
	long endTime = -1;
	Date sd;

	public AClock() {
	}

	public void reset() {
		this.startTime = now();
		this.endTime = -1;
		sd = new Date(startTime);
	}

	public float stop() {
		this.endTime = now();
		return lap();
	}

	public float lap() {
		if (this.endTime < 0)
			return toSeconds(now() - this.startTime);
		return toSeconds(this.endTime - this.startTime);
	}

	long now() {
		return System.currentTimeMillis();
	}

	float toSeconds(long milliSeconds) {
		return milliSeconds / 1000.0f;
	}

	public String toString() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		String startDate = df.format(sd);

		long timeNow = now();
		String nowDate = df.format(new Date(timeNow));

		long elapsed = timeNow - startTime;
		// Set after start and now are formatted, so those use the local zone, while the elapsed
		// milliseconds print as a UTC time of day; e.g. 65000 ms shows as one minute five seconds
		// past midnight.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String elapsedDate = df.format(new Date(elapsed));

		return new String("Started: " + startDate + ", now: " + nowDate
				+ ", elapsed: " + elapsedDate);
	}
}
