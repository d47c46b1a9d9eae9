package de.milerex.apps.zix0e9.modules.chat.model;

import de.milerex.apps.zix0e9.TitanApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Read-only view over one chat message's JSON; every getter returns null or false when its field
 * is absent, never throwing.
 */
public class ChatMessage {

    private JSONObject json;


    /**
     * Class constructor
     *
     * @param json
     */
    public ChatMessage(JSONObject json) {

        this.json = json;

    }


    /**
     * Gets the json
     *
     * @return json
     */
    public JSONObject getJson() {

        return this.json;

    }


    /**
     * Gets the messages' text (optional)
     *
     * @return text
     */
    public String getText() {

        return this.json.optString("text", null);

    }


    /**
     * Gets the message's file source (optional)
     *
     * @return file source
     */
    public String getFileSrc() {

        String src = null;
        JSONObject fileObject = this.json.optJSONObject("file");
        if (fileObject != null) {
            src = fileObject.optString("src", null);
            // A present but invalid src is reported the same as no file, so callers only need a
            // null check.
            if (!TitanApp.getInstance().isValidUrl(src)) {
                src = null;
            }
        }

        return src;

    }


    /**
     * Gets the formatted message date
     *
     * @return date
     */
    public String getFormattedDate() {

        String formattedDate = null;

        JSONObject dateObject = this.json.optJSONObject("created_at");

        if (dateObject != null) {

            // A missing "date" yields an empty string here, which fails to parse and leaves the
            // result null.
            final String naturalDate = dateObject.optString("date");
            // Parses in the device's default time zone; the display format below uses the same
            // zone, so no shift is applied, e.g. "2020-03-05 14:07:09" becomes "05.03.2020
            // 14:07:09".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = null;
            try {

                date = simpleDateFormat.parse(naturalDate);

            } catch (ParseException e) {

                e.printStackTrace();

            }

            if (date != null) {

                formattedDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);

            }

        }

        return formattedDate;

    }

    /**
     * True if the message is a reply from a moderator
     *
     * @return isReplyFromModerator
     */
    public boolean isReplyFromModerator() {

        // Absent or non-boolean values read as false.
        return this.json.optBoolean("is_reply_from_moderator");

    }

}
