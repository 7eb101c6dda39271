/*
 * Writes a flat map out as a JSON object string, one key:value pair per entry, with keys escaped
 * by JSONObject.quote.
 */
package com.sl.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParseJsonData {

	/** A JSON object of the entries, in the map's order. */
	public static String makeJsonString(LinkedHashMap<String, Object> map) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// A length above 1 means a pair is already written, so a comma goes before this one.
			if (json.length() > 1) {
				json.append(',');
			}
			json.append(JSONObject.quote(entry.getKey())).append(':');
			Object value = entry.getValue();
			// Numbers go out bare and anything else goes out quoted, so {a=1, b=x} becomes
			// {"a":1,"b":"x"} and a null value becomes the quoted text "null".
			json.append(value instanceof Number ? value.toString() : JSONObject.quote(String.valueOf(value)));
		}
		return json.append('}').toString();
	}
}
