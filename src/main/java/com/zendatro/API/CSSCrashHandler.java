package com.zendatro.API;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the stack trace of each uncaught exception under "exceptions" in the given preferences,
 * then hands the exception on to the handler that was installed before.
 */
public class CSSCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CSSCrashHandler instance = new CSSCrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private SharedPreferences preferences;

	private CSSCrashHandler() {
	}

	public static CSSCrashHandler getInstance() {
		return instance;
	}

	public synchronized void init(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
		// A second init must not make this handler its own previous one, since each crash would
		// then loop.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// Traces are appended, so the value grows with every crash until it is cleared.
		String kept = preferences.getString("exceptions", "");
		// commit, not apply, so the write finishes before the process goes down.
		preferences.edit().putString("exceptions", kept + trace).commit();
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
