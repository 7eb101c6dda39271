package com.zendatro.oauth;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthUtil {

	/**
	 * The request's "_sign": HMAC-SHA1, keyed with the app's secret, of the verb, the request path,
	 * the parameters sorted by name (without "_sign" and "_tk") and the app's key, in hex.
	 */
	public static String getSignature(String url, HashMap<String, String> params, String verb,
			String apiKey, String apiSecret) {
		StringBuilder base = new StringBuilder(verb.toUpperCase()).append('&')
				.append(URI.create(url).getRawPath());
		if (params != null) {
			// TreeMap sorts names by char value, so upper-case names come first: "Zb" sorts before
			// "a".
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				if (!"_sign".equals(entry.getKey()) && !"_tk".equals(entry.getKey())) {
					// Values are joined raw, not URL-encoded, so the other side must sign the same
					// raw text.
					base.append('&').append(entry.getKey()).append('=').append(entry.getValue());
				}
			}
		}
		base.append('&').append(apiKey);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(apiSecret.getBytes("utf-8"), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(base.toString().getBytes("utf-8"))) {
				// Lower-case hex, 40 characters for the 20-byte SHA-1 MAC.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
