/*
 * Wraps one JSON object from the PDF module with a sharing flag; the getters read title, type and
 * value with optString, which returns a default instead of throwing when a key is missing.
 */
package de.milerex.apps.zix0e9.modules.pdf.data;

import org.json.JSONObject;

public class ModuleItem {

	private JSONObject json;
	private boolean sharing;

	public ModuleItem(JSONObject json, boolean sharing) {
		this.json = json;
		this.sharing = sharing;
	}

	public JSONObject getJson() {
		return json;
	}

	public String getTitle(){
		return json.optString("title");
	}

	public String getType(){
		return json.optString("type");
	}

	public String getValue(){
		return json.optString("value");
	}

	public boolean isSharing() {
		return sharing;
	}
}
