/*
 * Wraps one tweet's JSON object and reads display values out of it on demand: author, relative
 * age, text without web links, link and media addresses, profile image. The constructor decides
 * which object the getters read. For a retweet it keeps the retweeting user's name and switches to
 * the nested original, so the JSON getters describe the original tweet. Link and media getters
 * look only at the first entry of their entity arrays. The relative date turns the creation
 * timestamp into a localized phrase through string resources from the stored Context.
 */
package de.milerex.apps.zix0e9.modules.twitter.model;

import android.content.Context;
import android.util.Patterns;

import de.milerex.apps.zix0e9.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tweet {

    /**
     * Object the JSON getters read; for a retweet this is the nested original, not the object
     * passed in. It is null when built with a null argument, as the fragment does for its
     * empty-list row.
     */
    private JSONObject json;
    private boolean retweeted = false;
    /**
     * Used only to look up the localized phrases in getRelativeDate.
     */
    private Context context;
    /**
     * Set only for retweets, from the outer object's user; null for normal tweets.
     */
    private String retweeterName;

    public Tweet(JSONObject tweetJson, Context context) {
        json = tweetJson;

        // check if this is a retweeted tweet.
        JSONObject retweetedJson = tweetJson == null ? null : tweetJson.optJSONObject("retweeted_status");

        // if there is no json object for "retweeted_status" this is a normal tweet
        if(retweetedJson != null) {
            retweeted = true;
            retweeterName = tweetJson.optJSONObject("user").optString("name");
            // From here on the outer object is no longer kept, only the original tweet.
            json = retweetedJson;
        }

        this.context = context;
    }

    public boolean isRetweet() {
        return retweeted;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getRetweeterName() {
        return retweeterName;
    }

    public String getUserName() {
        // optString gives an empty string when the name key is missing; null comes back only when
        // the user object itself is absent.
        JSONObject userJson = json.optJSONObject("user");
        return userJson == null ? null : userJson.optString("name");
    }

    /**
     * Measures the age in 30-day months and picks one unit by rounding: 1 up to 12 months gives
     * months, 12 and more gives years, and anything younger drops to days, then hours, then
     * minutes. Parsing uses Locale.ENGLISH so English day and month names parse on any device
     * language. Returns null when the timestamp does not parse. Example: 45 days is 1.5 months,
     * rounded to 2, giving the "for" phrase with 2 and the month word.
     */
    public String getRelativeDate() {

        // <dayOfWeek> <month> <dayOfMonth> <hours>:<minutes>:<seconds> <timeZone> <year>
        // -> Wed May 06 21:09:24 +0000 2015

        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
        // Age is measured against the device clock at call time, so the same tweet reads older on
        // later calls.
        Date currentDate = Calendar.getInstance().getTime();
        String date = null;
        String createTimeString = json.optString("created_at");

        if(createTimeString != null) {

            Date createdDate;

            try {
                createdDate = sdf.parse(createTimeString);

                if(createdDate == null)
                    return null;

            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

            // Milliseconds to 30-day months as a float, e.g. 10 days = 864,000,000 ms / 1000 / 60
            // / 60 / 24 / 30 = 0.333 months.
            float tweetAge = (currentDate.getTime() - createdDate.getTime()) / (float) 1000 / 60 / 60 / 24 / 30;
            if(tweetAge >= 1 && tweetAge < 12) {
                // Math.round sends 1.0 up to just under 1.5 to the singular phrase; ages from 11.5
                // to under 12 still land in this branch and read as 12 months.
                if (Math.round(tweetAge) == 1) {
                    date = context.getResources().getString(R.string.twitter_module_date_one_month);
                } else {
                    date = context.getResources().getString(R.string.twitter_module_date_for) + " " + Math.round(tweetAge) + " " + context.getResources().getString(R.string.twitter_module_date_month);
                }
            } else if(tweetAge >= 12) {
                // Years are months / 12, rounded: 17 months gives 1.42, the singular year phrase;
                // 18 months gives 1.5, rounded to 2.
                if (Math.round(tweetAge / 12) == 1) {
                    date = context.getResources().getString(R.string.twitter_module_date_one_year);
                } else {
                    date = context.getResources().getString(R.string.twitter_module_date_for) + " " + Math.round(tweetAge / 12) + " " + context.getResources().getString(R.string.twitter_module_date_year);
                }
            } else {
                // Under one month, convert to days. Java rounds 0.5 up, so anything from half a
                // day to under 1.5 days reads as one day.
                tweetAge = tweetAge * 30;
                if (Math.round(tweetAge) == 1) {
                    date = context.getResources().getString(R.string.twitter_module_date_one_day);
                } else if(tweetAge < 1) {
                    // Only ages under half a day get here, since 0.5 to 1 day was already caught
                    // as one day; 0.3 days becomes 7.2 hours, shown as 7.
                    tweetAge = tweetAge * 24;
                    if (Math.round(tweetAge) == 1) {
                        date = context.getResources().getString(R.string.twitter_module_date_one_hour);
                    } else if(tweetAge < 1) {
                        // Under half an hour: 0.24 hours becomes 14.4 minutes, shown as 14; a
                        // tweet only seconds old rounds to 0 and takes the numeric form.
                        tweetAge = tweetAge * 60;
                        if (Math.round(tweetAge) == 1) {
                            date = context.getResources().getString(R.string.twitter_module_date_one_minute);
                        } else {
                            date = context.getResources().getString(R.string.twitter_module_date_for) + " " + Math.round(tweetAge) + " " + context.getResources().getString(R.string.twitter_module_date_minute);
                        }
                    } else {
                        date = context.getResources().getString(R.string.twitter_module_date_for) + " " + Math.round(tweetAge) + " " + context.getResources().getString(R.string.twitter_module_date_hour);
                    }
                } else {
                    // Covers 1.5 days up to one month, e.g. 10 days.
                    date = context.getResources().getString(R.string.twitter_module_date_for) + " " + Math.round(tweetAge) + " " + context.getResources().getString(R.string.twitter_module_date_day);
                }
            }

        }

        return date;
    }

    /**
     * Removes all links which are obviously web links.
     * @return String without website links.
     */
    public String getText() {

        String messageText = json.optString("text");

        // Text without "http" is returned untouched; only filtered text gains a leading space.
        if(messageText.contains("http")) {
            String[] parts = messageText.replace("\n", " \n").split(" ");
            messageText = "";
            for (String part : parts) {
                // Tokens are trimmed before matching, so a URL that starts a line is dropped
                // together with its newline. Any token the platform web-URL pattern matches is
                // removed, not only ones starting with http.
                if (!Patterns.WEB_URL.matcher(part.trim()).matches()) {
                    // Each kept token gets a leading space, so the rebuilt text starts with one.
                    messageText += " " + part;
                }
            }
        }

        return messageText;
    }

    /**
     * Expanded web links in the tweet message.
     * @return expanded link.
     */
    public String getExpandedUrl() {
        // Only the first entry of entities.urls is used. An entry without the key yields an empty
        // string; null means no entities, an empty array or a non-object first entry.
        JSONObject entitiesJson = json.optJSONObject("entities");
        String expandedUrl = null;

        if(entitiesJson != null) {
            JSONArray urlArray = entitiesJson.optJSONArray("urls");
            if(urlArray != null && urlArray.length() != 0) {
                JSONObject urlJsonObject = urlArray.optJSONObject(0);
                if(urlJsonObject != null) {
                    expandedUrl = urlJsonObject.optString("expanded_url");
                }
            }
        }

        return expandedUrl;
    }

    /**
     * Shortened web links in the tweet message.
     * @return shortened link.
     */
    public String getDisplayUrl() {
        // Same lookup as getExpandedUrl, returning display_url instead.
        JSONObject entitiesJson = json.optJSONObject("entities");
        String displayUrl = null;

        if(entitiesJson != null) {
            JSONArray urlArray = entitiesJson.optJSONArray("urls");
            if(urlArray != null && urlArray.length() != 0) {
                JSONObject urlJsonObject = urlArray.optJSONObject(0);
                if(urlJsonObject != null) {
                    displayUrl = urlJsonObject.optString("display_url");
                }
            }
        }

        return displayUrl;
    }

    /**
     * The tweet header image address.
     * @return address of the header image.
     */
    public String getMediaUrl() {
        // Media comes from extended_entities rather than entities, and again only the first media
        // item counts.
        JSONObject entitiesJson = json.optJSONObject("extended_entities");
        String mediaUrl = null;

        if(entitiesJson != null) {
            JSONArray mediaArray = entitiesJson.optJSONArray("media");
            if(mediaArray != null && mediaArray.length() != 0) {
                JSONObject mediaObj = mediaArray.optJSONObject(0);
                if(mediaObj != null) {
                    mediaUrl = mediaObj.optString("media_url_https");
                }
            }
        }

        return mediaUrl;
    }

    /**
     * The display address of the header image.
     * @return display address of the header image.
     */
    public String getMediaDisplayUrl() {
        // Same first-media-item lookup, reading display_url.
        JSONObject entitiesJson = json.optJSONObject("extended_entities");
        String mediaUrl = null;

        if(entitiesJson != null) {
            JSONArray mediaArray = entitiesJson.optJSONArray("media");
            if(mediaArray != null && mediaArray.length() != 0) {
                JSONObject mediaObj = mediaArray.optJSONObject(0);
                if(mediaObj != null) {
                    mediaUrl = mediaObj.optString("display_url");
                }
            }
        }

        return mediaUrl;
    }

    /**
     * Link address of the header image.
     * @return link address of the image.
     */
    public String getMediaExpandedUrl() {
        // Same first-media-item lookup, reading the url key.
        JSONObject entitiesJson = json.optJSONObject("extended_entities");
        String mediaUrl = null;

        if(entitiesJson != null) {
            JSONArray mediaArray = entitiesJson.optJSONArray("media");
            if(mediaArray != null && mediaArray.length() != 0) {
                JSONObject mediaObj = mediaArray.optJSONObject(0);
                if(mediaObj != null) {
                    mediaUrl = mediaObj.optString("url");
                }
            }
        }

        return mediaUrl;
    }

    /**
     * The address of the profile image.
     * @return address of the profile image.
     */
    public String getProfileImageUrl() {
        JSONObject userJson = json.optJSONObject("user");
        return userJson == null ? null : userJson.optString("profile_image_url_https");
    }
}
