package de.galdebex.android.lunamas.push.model;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final Map<String, String> data;

    public PushMessage(Map<String, String> d) {
        data = d;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Get the Payload as JSONObject if available.
     * If the payload was an Array, an additional property "array" is set.
     * @return the JSONObject for the payload or null if not available
     */
    public JSONObject getPayload() {
        // Without a "payload" key this returns null before any parsing.
        if(!this.hasPayload()) return null;

        try {
            // An object payload is returned as is; anything else falls through to the array
            // attempt.
            return new JSONObject(data.get("payload"));
        } catch (JSONException e) {
            try {
                JSONArray arrayPayload = new JSONArray(data.get("payload"));
                // For payload "[1,2]" the result is {"array":[1,2]}; callers must check for
                // "array" to detect this case.
                JSONObject arrayWrapper = new JSONObject();
                arrayWrapper.put("array", arrayPayload);
                return arrayWrapper;
            } catch (JSONException e2) {
                // Text that is neither a JSON object nor an array yields null, the same as no
                // payload.
                return null;
            }


        }
    }

    public boolean hasPayload() {
        return data.containsKey("payload");
    }

    /**
     * Check if the message is a silent Push.
     * @return true if the payload includes is_silent attribute with value true, otherwise false.
     */
    public boolean isSilent() {
        JSONObject payload = this.getPayload();
        // optBoolean also accepts the string "true"; a missing or non-boolean value counts as
        // false.
        return payload != null && payload.has("is_silent") && payload.optBoolean("is_silent", false);
    }

    /**
     * Check if the message is a heartbeat Push.
     * @return true if the payload includes heartbeat attribute with value true, otherwise false.
     */
    public boolean isHeartbeat() {
        JSONObject payload = this.getPayload();
        return payload != null && payload.has("heartbeat") && payload.optBoolean("heartbeat", false);
    }

    public String getTitle() {
        // Returns null for a missing key; a key present with a null value also gives null.
        return data.containsKey("title") ? data.get("title") : null;
    }

    public String getMessage() {
        return data.containsKey("message") ? data.get("message") : null;
    }
}
