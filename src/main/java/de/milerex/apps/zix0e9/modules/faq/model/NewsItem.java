/*
 * Wraps one news JSON object with its list position and reads each field from that object on every
 * call; a missing string field gives null.
 */
package de.milerex.apps.zix0e9.modules.faq.model;

import org.json.JSONObject;

public class NewsItem {

    private JSONObject json;
    private int index;

    public NewsItem(JSONObject json, int index) {
        this.json = json;
        this.index = index;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getDescription() {
        return json.optString("description", null);
    }

    public String getLink() {
        return json.optString("link", null);
    }

    public String getCategoryTitle() {
        JSONObject category = json.optJSONObject("category");
        // Without a "category" object the fixed key "general_category" is returned, while a
        // category lacking "title" yields null.
        return category == null ? "general_category" : category.optString("title", null);
    }
}
