/*
 * Runs a blocking HTTP GET and turns I/O failures and non-200 statuses into a null result.
 */
package com.solvefen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtils {

	/** GETs params[0] and returns the body as UTF-8 text, or null when it can't be had. */
	public static String HTTPGet(String... params) {
		HttpURLConnection conn = null;
		try {
			// Only the first argument is used, and any further arguments are ignored.
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// These eight-second limits on connecting and on each read stop an unresponsive server
			// from blocking the caller indefinitely.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toString("utf-8");
		} catch (IOException e) {
			return null;
		} finally {
			// This finally block disconnects on every path, including the early null return for a
			// non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
