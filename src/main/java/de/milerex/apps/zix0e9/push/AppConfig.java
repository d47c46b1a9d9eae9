/*
 * Loads the app configuration as JSON, either from an object passed in or, when that is null, from
 * the disk cache. It then checks the config for required keys and keeps its styles, the navigation
 * block nested inside styles, and the tabs array for the getters. load must run before the getters
 * mean anything. After an early failure return they still hold whatever an earlier load left, and
 * they are null for parts missing from the config.
 */
package de.milerex.apps.zix0e9.push;

import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.util.ConfigValidator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig
{
    private JSONObject config;
    private JSONObject styles;
    private JSONObject navigation;
    private JSONArray tabs;
    private boolean valid;

    public boolean load(JSONObject blob)
    {
        valid = false;

        if (blob == null)
        {
            ConfigFileCache reader = new ConfigFileCache();

            // While the shake preview is active the cache is not read, so config keeps its
            // previous value. If that value is null too, the method takes the failure branch
            // below.
            if (! TitanApp.getInstance().getShakePreview().isActive()) config = reader.readJsonObject("config");

            if (config == null)
            {
                // reset the last update time stamp to an old date
                TitanApp.getInstance().getLunamas().getAppContext().setProperty("lastupdate", "2000-01-01 01:00:00");
                return false;
            }
        }
        else config = blob;

        valid = new ConfigValidator().hasRequiredKeys(config);

        styles = config.optJSONObject("styles");
        navigation = styles != null ? styles.optJSONObject("navigation") : null;

        tabs = config.optJSONArray("tabs");

        return valid;
    }

    public JSONObject getStyles()
    {
        return styles;
    }
    
    public JSONObject getNavigation()
    {
        return navigation;
    }

    public JSONArray getTabs()
    {
        return tabs;
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Whether a config is stored in the disk cache.
     */
    public boolean isAvailable()
    {
        return new ConfigFileCache().readJsonObject("config") != null;
    }
}
