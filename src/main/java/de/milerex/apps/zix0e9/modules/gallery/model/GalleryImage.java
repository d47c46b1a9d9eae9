/*
 * Wraps one image's JSON object together with the gallery's sharing flag; getSource and
 * getDescription read the "src" and "description" keys, so both need non-null data.
 */
package de.milerex.apps.zix0e9.modules.gallery.model;

import org.json.JSONObject;

public class GalleryImage
{
    private JSONObject data;
    private boolean sharing;

    public GalleryImage(JSONObject data, boolean sharing)
    {
        this.data = data;
        this.sharing = sharing;
    }

    public JSONObject getData()
    {
        return data;
    }

    public String getSource()
    {
        return data.optString("src");
    }

    public String getDescription()
    {
        return data.optString("description");
    }

    public boolean isSharing()
    {
        return sharing;
    }
}
