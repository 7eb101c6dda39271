package com.zendatro.API;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs CSSApi's asynchronous requests, one after the other, on a background thread.
 */
public class HttpAsyncManager {
	private static final HttpAsyncManager instance = new HttpAsyncManager();
	/**
	 * One thread, so requests run in the order given and never at the same time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private HttpAsyncManager() {
	}

	public static HttpAsyncManager getInstance() {
		return instance;
	}

	public void excuteAsyncAction(Runnable action) {
		executor.execute(action);
	}
}
