/*
 * Retained fragment that reads a title and an item JSON with uuid and parameter from its
 * arguments. It downloads JSON for the item through JsonDownloader and passes the result to its
 * Listener as an array or an object. A null download result falls back to data cached under the
 * uuid. While resumed it sets the action bar title and is registered on the app's bus, and
 * stopping it stops the shared audio player. listener must be set before fetchFromNetwork or
 * loadFromCache run.
 */
package de.milerex.apps.zix0e9.uielements.titanList;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.galdebex.android.toolbox.media.audio.AudioPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that loads a json list or object and hands it to its listener.
 */
public class TitanListFragment extends Fragment implements JsonDownloader.JsonResultListener {

    public String title;
    public JSONObject itemJson;
    public String uuid;
    public String parameter;
    public TitanApp app;
    public boolean loaded;

    public Listener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.readArguments();

        this.app = TitanApp.getInstance();
        this.loaded = false;
        // Keeps this fragment across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Must be called before the fragment is created, since onCreate reads the arguments;
     * itemJsonObject is stored as text and parsed again there.
     */
    public void setItemArguments(String title, JSONObject itemJsonObject) {

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", itemJsonObject.toString());

        setArguments(args);
    }

    private void readArguments() {
        if (getArguments() != null) {
            String jsonObjText = getArguments().getString("itemJsonObject");
            // Missing keys give empty strings; unparsable text leaves itemJson, uuid and parameter
            // null, while the title is still read.
            try {
                this.itemJson = new JSONObject(jsonObjText);
                this.uuid = itemJson.optString("uuid");
                this.parameter = itemJson.optString("parameter");
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
            this.title = getArguments().getString("fragTitle");
        }
    }

    public boolean registered = false;

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // The flag pairs each register in onResume with one unregister in onPause.
        if (!registered) {
            registered = true;
            app.getBus().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            registered = false;
            app.getBus().unregister(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioPlayer.getInstance().stop();
    }

    /**
     * try to load cached json data
     */
    public void loadFromCache() {
        ConfigFileCache cache = new ConfigFileCache();
        JSONArray array = cache.readJsonArray(uuid);
        JSONObject obj = cache.readJsonObject(uuid);
        // A cached array wins over a cached object. With neither, the listener gets null for both,
        // but only after a network fetch was started.
        if (array != null) {
            listener.onArrayReady(array);
        } else if (obj != null) {
            listener.onObjectReady(obj);
        } else if (loaded) {
            listener.onArrayReady(null);
            listener.onObjectReady(null);
        }
    }

    public void fetchFromNetwork(boolean forceUseCache) {
        JsonDownloader down = new JsonDownloader(app, uuid, forceUseCache);
        down.listener = this;
        down.execute(parameter);
        // Set as soon as the download starts, before any result arrives.
        loaded = true;
    }

    @Override
    public void onArrayLoaded(JSONArray array) {
        // Results arriving while the fragment is not added are dropped.
        if (isAdded()) {
            if (array != null) {
                // hand the result to the listener
                listener.onArrayReady(array);
            } else {
                // if no result could be obtained try to use cached json data
                loadFromCache();
            }
        }
    }

    @Override
    public void onObjectLoaded(JSONObject obj) {
        if (isAdded()) {
            if (obj != null) {
                listener.onObjectReady(obj);
            } else {
                loadFromCache();
            }
        }
    }

    public interface Listener {
        public void onArrayReady(JSONArray array);

        public void onObjectReady(JSONObject obj);
    }
}
