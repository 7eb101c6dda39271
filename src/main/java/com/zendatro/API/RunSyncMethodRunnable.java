/*
 * Wraps one CSSApi file-sync call as a Runnable. The nested Builder fills the device, file id, raw
 * file and share fields of a private instance, and build hands that instance out. When run is
 * called, it chooses syncToServer or syncFromServer by op and turns the typed result into an
 * Integer status and String response for the callback.
 */
package com.zendatro.API;

/**
 * Runs CSSApi's file sync ("syncTo" or "syncFrom") off the caller's thread and reports the
 * status to the callback; the response is "true"/"false" for syncTo and the file for syncFrom.
 */
public class RunSyncMethodRunnable implements Runnable {
	private final CSSApi api;
	private final HttpAsyncCallBack callback;
	private final String op;
	private String deviceType, deviceId, alias;
	private String fileId;
	private byte[] rawFile;
	private int share;

	private RunSyncMethodRunnable(CSSApi api, HttpAsyncCallBack callback, String op) {
		this.api = api;
		this.callback = callback;
		this.op = op;
	}

	@Override
	public void run() {
		CSSResult<Integer, String> result = new CSSResult<Integer, String>();
		// Any op that is not exactly "syncTo" takes the syncFromServer branch.
		if ("syncTo".equals(op)) {
			CSSResult<Integer, Boolean> to = api.syncToServer(deviceType, deviceId, fileId, alias, rawFile, share, true);
			// String.valueOf turns the Boolean into "true" or "false", and turns a null response
			// into "null".
			result.set(to.getStatus(), String.valueOf(to.getResp()));
		} else {
			CSSResult<Integer, byte[]> from = api.syncFromServer(deviceType, deviceId, fileId, rawFile, share, true);
			// The file bytes become a String in the platform default charset, and a null file
			// stays null.
			result.set(from.getStatus(), from.getResp() == null ? null : new String(from.getResp()));
		}
		// The callback runs on whatever thread calls run.
		callback.onGetResult(op, result);
	}

	public static class Builder {
		private final RunSyncMethodRunnable runnable;

		public Builder(CSSApi api, HttpAsyncCallBack callback, String op) {
			runnable = new RunSyncMethodRunnable(api, callback, op);
		}

		public Builder device(String deviceType, String deviceId, String alias) {
			runnable.deviceType = deviceType;
			runnable.deviceId = deviceId;
			runnable.alias = alias;
			return this;
		}

		public Builder fileId(String fileId) {
			runnable.fileId = fileId;
			return this;
		}

		public Builder rawFile(byte[] rawFile) {
			runnable.rawFile = rawFile;
			return this;
		}

		public Builder share(int share) {
			runnable.share = share;
			return this;
		}

		/**
		 * build returns the same instance every time, so setters called after build still change
		 * it.
		 */
		public RunSyncMethodRunnable build() {
			return runnable;
		}
	}
}
