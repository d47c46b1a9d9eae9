/*
 * Wraps one voucher's JSON object and reads its fields on demand instead of copying them out. Text
 * fields come back as empty strings when a key is missing. The two date getters read a nested
 * object's "date" string, parse it with an hour-and-seconds pattern in the German locale, and
 * return only a short day-month-year form. They return null when the nested object is absent or
 * the string does not parse.
 */
package de.milerex.apps.zix0e9.modules.voucher.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Voucher {

    /**
     * Kept as passed in; every getter reads from it on each call, so later edits to the object
     * show up in the results.
     */
    private JSONObject json;

    public Voucher(JSONObject voucherJson) {
        json = voucherJson;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getUuid() {
        return json.optString("uuid");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getImageUrl() {
        return json.optString("image");
    }

    public String getValidFrom() {

        JSONObject dateObject = json.optJSONObject("valid_from");
        if (dateObject != null) {
            // A missing "date" key gives an empty string rather than null, so that case goes on to
            // fail parsing and ends at the null return.
            String dateString = dateObject.optString("date");

            if (dateString != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.GERMANY);
                try {
                    Date date = formatter.parse(dateString);
                    // Reformats to two-digit day, month and year, so the time of day read by the
                    // first pattern is dropped from the result.
                    formatter = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
                    return formatter.format(date);

                } catch (ParseException e) {
                    // The failure is only printed, and control falls through to the null return
                    // below.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getValidUntil() {

        // Same steps as the valid-from getter, reading the "valid_until" object instead.
        JSONObject dateObject = json.optJSONObject("valid_until");
        if (dateObject != null) {
            String dateString = dateObject.optString("date");

            if (dateString != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.GERMANY);
                try {
                    Date date = formatter.parse(dateString);
                    formatter = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
                    return formatter.format(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
