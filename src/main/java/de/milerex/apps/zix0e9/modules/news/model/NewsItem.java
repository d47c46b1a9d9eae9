/*
 * Wraps one news entry's JSON object and reads each field from it on demand, without validating it
 * or keeping any other state.
 */
package de.milerex.apps.zix0e9.modules.news.model;

import org.json.JSONObject;

public class NewsItem {

    private JSONObject json;

    public NewsItem( JSONObject json ) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }


    public String getTitle() {
        return json.optString("title");
    }


    public JSONObject getPubDate() {
        return json.optJSONObject("pub_date");
    }



    public String getUuid() {
        return json.optString("uuid");
    }


    public String getDescription() {
        return json.optString("description");
    }


    public String getFileId() {
        JSONObject objFile = json.optJSONObject("file");

        // optString without a default returns an empty string when "string_id" is missing. So,
        // unlike getImageUrl, this returns "" in that case, and null only when there is no "file"
        // object at all.
        return objFile != null ? objFile.optString("string_id") : null;
    }


    /**
     * The image identifier of the news (the "file" object's "string_id"); null when there is none.
     */
    public String getImageUrl() {
        JSONObject objFile = json.optJSONObject("file");

        return objFile != null ? objFile.optString("string_id", null) : null;
    }


}
