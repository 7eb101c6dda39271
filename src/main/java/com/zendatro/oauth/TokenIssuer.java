package com.zendatro.oauth;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zendatro.API.CSSHttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues the access token of the user's session: the one cached under "token" in the "oauth"
 * preferences, or a new one asked of the token server with the app's key and the user's name and
 * password.
 */
public class TokenIssuer {
	private final String apiKey;
	private final String apiSecret;
	private final String username;
	private final String password;
	private final SharedPreferences preferences;

	public TokenIssuer(Activity activity, String apiKey, String apiSecret, String username,
			String password, SharedPreferences preferences) {
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.username = username;
		this.password = password;
		this.preferences = preferences;
	}

	/**
	 * Returns {status, token}; refresh skips the cached token. A status other than "200" comes
	 * with the server's answer in place of the token.
	 */
	public String[] getToken(boolean refresh, String genTkUrl, String authorizeUrl,
			String accessTokenEndpoint, String loginUrl) {
		// A cached token is returned as is unless refresh is set, so a token the server no longer
		// accepts stays in use until a caller asks for a refresh.
		String token = preferences.getString("token", null);
		if (!refresh && token != null) {
			return new String[] { "200", token };
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", apiKey);
		// Missing user name and password are sent and signed as empty strings, so the map never
		// holds a null value.
		params.put("user", username == null ? "" : username);
		params.put("pwd", password == null ? "" : password);
		// The signature is computed before "_sign" is put, so it covers only key, user and pwd;
		// adding a parameter after this line leaves it unsigned.
		params.put("_sign", OAuthUtil.getSignature(genTkUrl, params, "POST", apiKey, apiSecret));
		String[] resp = CSSHttpUtil.httpPost(genTkUrl, params, null);
		if ("200".equals(resp[0])) {
			try {
				token = new JSONObject(resp[1]).getString("tk");
				// The token is stored only after "tk" was read, so an answer that can't be parsed
				// leaves the old cached token in place.
				preferences.edit().putString("token", token).commit();
				return new String[] { "200", token };
			} catch (JSONException e) {
				// A 200 answer that isn't JSON or has no "tk" is reported as "400" with the raw
				// body.
				return new String[] { "400", resp[1] };
			}
		}
		// Any other status comes back exactly as the HTTP call gave it.
		return resp;
	}
}
