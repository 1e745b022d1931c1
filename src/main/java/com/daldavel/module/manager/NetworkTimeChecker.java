package com.daldavel.module.manager;

public class NetworkTimeChecker {
	public static long MIN_TIME_TO_WAIT = 5000;
	private static final int DEFAULT_RETRIES = 3;

	private int retriesLeft;
	private long timeToWait;

	public NetworkTimeChecker() {
		this(DEFAULT_RETRIES, (int) MIN_TIME_TO_WAIT);
	}

	public NetworkTimeChecker(int retries, int firstTimeToWait) {
		retriesLeft = retries;
		setTimeToWait(firstTimeToWait);
	}

	public static void setMinTime(int milliseconds) {
		MIN_TIME_TO_WAIT = milliseconds;
	}

	public boolean shouldRetry() {
		return retriesLeft > 0;
	}

	public long getTimeToWait() {
		return timeToWait;
	}

	public void setTimeToWait(long milliseconds) {
		timeToWait = Math.max(milliseconds, MIN_TIME_TO_WAIT);
	}

	public void stopRetry() {
		retriesLeft = 0;
	}

	public void errorOccured() throws Exception {
		retriesLeft--;
		if (retriesLeft <= 0)
			throw new Exception("NetworkTimeChecker: no tries left");
		timeToWait *= 2;
	}
}
