package de.milerex.apps.zix0e9.modules.audio.model;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;

import org.json.JSONObject;

/**
 * One audio list row built from server JSON, plus a local playing flag that is never serialized.
 */
public class AudioItem {

    /**
     * Audio title
     */
    private String title;


    /**
     * Audio File Id
     */
    private String fileId;


    /**
     * Playback url
     */
    private String url;


    /**
     * Item id
     */
    private int id;


    /**
     * false if not playing
     */
    private boolean playing = false;


    /**
     * Class constructor
     *
     * @param data
     */
    public AudioItem(JSONObject data) {

        // -1 marks a missing id.
        this.id = data.optInt("id", -1);
        // A missing URL stays null; callers check for it before comparing with the player source.
        this.url = data.optString("url", null);
        // Absent titles fall back to a localized string.
        this.title = data.optString("title", TitanApp.getInstance().getResources().getString(R.string.audio_module_item_fallback_title));

        JSONObject fileObject = data.optJSONObject("file");
        // Defaults to an empty string so the header title is never null even without a file
        // object.
        this.fileId = "";

        if(fileObject != null){

            this.fileId = fileObject.optString("string_id");

        }


    }

    public String getFileId(){

        return this.fileId;
    }


    /**
     * gets the url
     *
     * @return url
     */
    public String getUrl() {

        return this.url;

    }


    /**
     * Gets the title
     *
     * @return title
     */
    public String getTitle() {

        return this.title;

    }


    /**
     * Checks if the item is playing
     *
     * @return true if it's playing
     */
    public boolean isPlaying() {

        return this.playing;

    }


    /**
     * (Un)sets the flag if the track is playing
     *
     * @param playing
     */
    public void setPlaying(boolean playing) {

        this.playing = playing;

    }

}
