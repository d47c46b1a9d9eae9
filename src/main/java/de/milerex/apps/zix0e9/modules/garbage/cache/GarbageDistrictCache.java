package de.milerex.apps.zix0e9.modules.garbage.cache;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.galdebex.android.lunamas.util.DiskCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caching class for garbage modules
 */
public class GarbageDistrictCache {
    /**
     * Each method pulls what it needs from the singleton app; this class owns no shared state
     * beyond its storage helper.
     */
    private TitanApp titanApp;

    private static String keyPrefix = "garbage_module_variant";

    // instances
    private ConfigFileCache storage;

    public GarbageDistrictCache() {
        super();

        titanApp = TitanApp.getInstance();
        storage = new ConfigFileCache();
    }

    /**
     * Writes the variant list under the key "garbage_module_variant_<module>" with a "json" type
     * so it can be read back by the same key.
     */
    public void saveVariants(String module, JSONArray response) {
        // save to disk cache
        DiskCache diskCache = DiskCache.getInstance(titanApp.getLunamas(), titanApp);
        String cacheKey = keyPrefix + "_" + module;

        diskCache.store(cacheKey, "json", response.toString().getBytes());
    }

    public Map<Integer, String> loadVariantNames(String module) {
        String logTag = "GarbageHandler";

        // Must match the key built in saveVariants, or loading finds nothing for the module.
        String fileKey = keyPrefix + "_" + module;
        Map<Integer, String> variants = new HashMap<>();

        // read json array from file
        JSONArray variantList = storage.readJsonArray(fileKey);

        if (variantList != null) {
            for (int i=0;i<variantList.length();i++) {
                try {
                    JSONObject variantObject = variantList.getJSONObject(i);
                    // A later entry with the same id replaces the earlier title; entries missing
                    // "id" or "title" are skipped.
                    variants.put(variantObject.getInt("id"), variantObject.getString("title"));
                } catch (JSONException e) {
                    /* ignore this */
                }
            }

            Log.d(logTag, "");
        }

        // Returns an empty map, not null, when nothing is stored.
        return variants;
    }
}
