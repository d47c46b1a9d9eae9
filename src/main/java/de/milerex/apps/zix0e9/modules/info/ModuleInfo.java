package de.milerex.apps.zix0e9.modules.info;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * a single title - description pair of the module info json,
 * with an optional detail object
 */

public class ModuleInfo {
    private String title;
    private String description;
    private JSONObject detail;

    /**
     *
     * @param item the info pair item json object
     */
    public ModuleInfo(JSONObject item)  {
        // Title defaults to null when the key is missing, and description defaults to an empty
        // string, so callers only need to null-check the title.
        title = item.optString("title", null);
        description = item.optString("description");
        detail = item.optJSONObject("detail");
    }

    public String getTitle() {
        // Stored values stay escaped, and each getter unescapes XML entities again on every call.
        return StringEscapeUtils.unescapeXml(title);
    }

    public String getDescription() {
        return StringEscapeUtils.unescapeXml(description);
    }

    public JSONObject getDetail() {
        return detail;
    }
}
