/*
 * Holds a parsed JSON body and, when the two-argument constructor is used, the raw response bytes
 * beside it.
 */
package de.galdebex.android.lunamas.response;

import org.json.JSONObject;

public class JsonResult {
	protected JSONObject json;
	protected byte[] data;

	public JsonResult(JSONObject json) {
		this.json = json;
	}
	
	public JsonResult(JSONObject json, byte[] data) {
		this(json);
		this.data = data;
	}

	public JSONObject getJson() {
		return json;
	}
}
