/*
 * Wraps one gallery, or the header meta, as a JSON object together with the module's sharing flag;
 * the getters read the title, the description and an image source from it.
 */
package de.milerex.apps.zix0e9.modules.gallery.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryItem
{

    private JSONObject data;
    private boolean sharing;

    public GalleryItem(JSONObject data, boolean sharing)
    {
        this.data = data;
        this.sharing = sharing;
    }

    public JSONObject getData()
    {
        return data;
    }

    public String getTitle()
    {
        return data.optString("title");
    }

    public String getImageSource()
    {
        JSONArray images_array = data.optJSONArray("images");
        String imgsrc = null;

        if (images_array != null)
        {
            if (images_array.length() > 0)
            {
                // get last image from array
                JSONObject imgJson = images_array.optJSONObject(images_array.length() - 1);

                imgsrc = imgJson.optString("src");
            }
        }

        return imgsrc;
    }

    public String getDescription()
    {
        return data.optString("description");
    }

    public boolean isSharing() {
        return sharing;
    }
}
