package com.zendatro.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MiscUtil {

	/**
	 * An operation is the last part of a request path: lower-case letters, digits and '_'.
	 */
	public static boolean checkOperation(String operation) {
		// Upper-case letters, '/', '.' and the empty string are refused.
		return operation != null && operation.matches("[a-z0-9_]+");
	}

	public static String encodeBase64(byte[] data) {
		// NO_WRAP keeps the output on one line, with no newlines inside headers or URLs.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	/**
	 * Joins the parameters as "k=v&k2=v2", the values URL-encoded when encode is set; "" for null.
	 */
	public static String joinString(HashMap<String, String> params, boolean encode) {
		StringBuilder joined = new StringBuilder();
		if (params != null) {
			// HashMap order is not fixed, so the order of the pairs can differ between calls.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				if (encode) {
					try {
						// URLEncoder writes a space as '+'; keys are never encoded.
						value = URLEncoder.encode(value, "utf-8");
					} catch (UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
				if (joined.length() > 0) {
					joined.append('&');
				}
				joined.append(entry.getKey()).append('=').append(value);
			}
		}
		return joined.toString();
	}
}
