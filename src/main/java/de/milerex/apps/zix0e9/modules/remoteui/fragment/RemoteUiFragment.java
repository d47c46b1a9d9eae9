/*
 * Shows a server-described screen: a JSON module whose "items" are rendered and whose "actions"
 * are run. The module comes from the arguments or, for remote sources, from a cache keyed by uuid
 * or from a JsonDownloader fetch that reports back through onObjectLoaded. Once moduleJson is set,
 * LoadContentTask builds views through RemoteViewFactory in the background and runs the actions.
 * On the main thread it then puts list views into one container and all other views into a
 * scrollable one. Element taps come back through openDetail, which pushes a new instance of this
 * fragment onto the back stack.
 */
package de.milerex.apps.zix0e9.modules.remoteui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.ElementType;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.enums.RequestType;
import de.milerex.apps.zix0e9.push.ConfigFileCache;
import de.milerex.apps.zix0e9.modules.remoteui.factory.RemoteViewFactory;
import de.milerex.apps.zix0e9.util.JsonDownloader;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.milerex.apps.zix0e9.uielements.ApptitanListView;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteUiFragment extends Fragment implements JsonDownloader.JsonResultListener {

    private String uuid; // cache key of the module

    /**
     * Module definition that LoadContentTask renders; it is set from the arguments, the cache or a
     * download.
     */
    private JSONObject moduleJson;

    private LinearLayout rootView;

    /**
     * Receives ApptitanListView elements, while scrollableContainer receives every other element.
     */
    private LinearLayout listContainer;
    private LinearLayout scrollableContainer;

    private RemoteViewFactory viewFactory;
    private TitanApp app;
    private JsonDownloader loader;

    private String title;
    private String url;
    private JSONObject itemJson;

    /**
     * sourceType 0 fetches the module from url or the cache, and any other value renders itemJson
     * from the arguments. createdFrom 0 means the fragment was opened from the menu; openDetail
     * passes 1.
     */
    private int sourceType;
    private int createdFrom;

    /**
     * Set once a download starts, so a second loadContent, such as the one after a failed
     * download, does not start another.
     */
    private boolean fetchStarted;

    public static RemoteUiFragment newInstance(String title, JSONObject itemJson, String url, int sourceType, int createdFrom) {

        RemoteUiFragment remoteUiFragment = new RemoteUiFragment();
        Bundle args = new Bundle();

        args.putString("fragTitle", title);
        // A null itemJson is stored as the text "null", which new JSONObject rejects in onCreate,
        // leaving itemJson and moduleJson null.
        args.putString("itemJsonObject", (itemJson != null ? itemJson.toString() : "null"));
        args.putString("url", url);
        args.putInt("sourceType", sourceType);
        args.putInt("createdFrom", createdFrom);
        remoteUiFragment.setArguments(args);

        return remoteUiFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            sourceType = getArguments().getInt("sourceType");
            createdFrom = getArguments().getInt("createdFrom");

            title = getArguments().getString("fragTitle");

            url = getArguments().getString("url");

            String content = getArguments().getString("itemJsonObject");
            try {
                // A parse failure is ignored; for remote modules not opened from the menu, the
                // module arrives later from the cache or the download instead.
                itemJson = new JSONObject(content);
                moduleJson = itemJson;
            } catch (JSONException ignored) {
            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_module_remote, container, false);

        app = TitanApp.getInstance();

        viewFactory = new RemoteViewFactory(this);

        // bindViews must run before loadContent, because the task that loadContent starts fills
        // these containers.
        bindViews();

        loadContent();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity())
                .getSupportActionBar().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) asks a running download to stop, with interruption, when the fragment is
        // destroyed.
        if (loader != null) {
            loader.cancel(true);
        }
    }

    private void bindViews() {
        scrollableContainer = (LinearLayout) rootView.findViewById(R.id.remote_module_linearlayout_scrollable);
        listContainer = (LinearLayout) rootView.findViewById(R.id.remote_module_linearlayout_forlist);
    }

    /**
     * Initiates the process for loading contents from cache (read cache first if available) and external resource
     */
    private void loadContent() {

        ConfigFileCache cache = new ConfigFileCache();

        // set the uuid of module
        if (sourceType == 0) { // source is from remote, so there is an url

            // Menu entries carry their own uuid and put the module URL in "parameter", which
            // replaces the url argument; itemJson must be non-null here.
            if (createdFrom == 0) { // from menu
                uuid = itemJson.optString("uuid", null);
                url = itemJson.optString("parameter", null); // override url with module url

            } else {
                // Without a uuid, the cache key is the URL's hash code as text; for example, url
                // "a" gives "97".
                uuid = "" + url.hashCode(); // build uuid from url
            }

            // cached module JSON for remoteUI, parse contents & load resources in every cases
            JSONObject jsonObject = cache.readJsonObject(uuid);
            // On a cache hit, the module is rendered from the cache and this branch starts no
            // download.
            if (jsonObject != null) {
                moduleJson = jsonObject;
                new LoadContentTask().execute("");

            } else { // no cache available

                if (!fetchStarted) {// request if not loading already

                    if (sourceType == 1 && createdFrom == 1) {
                        // do nothing

                    } else {
                        fetchRemote(false);
                        fetchStarted = true;
                    }

                    // The indicator is dismissed in onObjectLoaded or by LoadContentTask.
                    LoadingIndicator.show(getActivity());
                } else {
                    if (sourceType == 1 && createdFrom == 1) { }
                    else Log.d("RemoteUiFragment", "URL: " + url); // request already started
                }
            }

        } else {
            // Non-remote modules render the moduleJson taken from the arguments.
            new LoadContentTask().execute("");
        }
    }

    /**
     * Builds content with a JSON array.
     *
     * @param array are the elements of the "items" field from the remote JSON
     */
    ArrayList<View> buildViews(JSONArray array) {

        int count = array.length();
        ArrayList<View> views = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject config = array.getJSONObject(i);

                // Entries with a missing or unknown type give null and are skipped. An entry that
                // is not an object throws JSONException, which is printed so that the remaining
                // entries still render.
                ElementType type = ElementType.fromName(config.optString("type", null));

                if (type != null) {
                    switch (type) {

                        case LABEL:

                            views.add(viewFactory.createLabel(config));
                            break;

                        case BUTTON:

                            views.add(viewFactory.createRaisedButton(config));
                            break;

                        case SEPARATOR:

                            // SEPARATOR elements are rendered by createButton, the icon-and-text
                            // view, while BUTTON uses the raised button.
                            views.add(viewFactory.createButton(config));
                            break;

                        case LIST:

                            views.add(viewFactory.createList(config));
                            break;

                        case IMAGE:

                            views.add(viewFactory.createImage(config));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return views;
    }

    public void openDetail(JSONObject detailJson) {

        // Type "ajax" opens a remote fragment for the detail's "url", keyed by that URL's hash.
        // Any other or missing type embeds the detail itself as the new fragment's module. Both
        // pass the current title until the new module supplies its own.
        String detailType = detailJson.optString("type", null);

        RemoteUiFragment fragment = null;

        // ajax
        if (detailType != null && detailType.equals("ajax")) {
            fragment = RemoteUiFragment.newInstance(title, null, detailJson.optString("url"), 0, 1);
        } else { // module json
            fragment = RemoteUiFragment.newInstance(title, detailJson, null, 1, 1);
        }

        if (fragment != null) {
            ((MainActivity) getActivity()).showFragment(fragment, FragmentMode.REPLACE_WITH_BACKSTACK);
        }

    }

    void runActions(JSONArray array) {
        int count = array.length();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject config = array.getJSONObject(i);

                // Entries without a known type are skipped; a missing "config" reaches sendRequest
                // or updateTags as null, and both then return at once.
                RequestType type = RequestType.fromName(config.optString("type", null));
                JSONObject content = config.optJSONObject("config");

                if (type == null)
                    continue;

                switch (type) {

                    case REQUEST:
                        sendRequest(content);
                        break;

                    case PUSH_TAGS_REGISTER:

                        // Mode 0 adds the listed tags and mode 1 removes them.
                        updateTags(content, 0);
                        Log.d("RemoteUiFragment", " register");
                        break;

                    case PUSH_TAGS_UNREGISTER:

                        Log.d("RemoteUiFragment", " unregister");
                        updateTags(content, 1);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRequest(JSONObject content) {

        if (content == null)
            return;

        // optString gives "" when "url" is missing.
        String url = content.optString("url");
        final JSONObject parameters = content.optJSONObject("parameter");

        // Grab method type. Default to GET if no parameters are defined
        int requestMethod = Request.Method.GET;
        // Any "parameter" object switches to POST, and getParams sends each of its keys as a form
        // field with the value converted by toString; for example, {"id": 5} sends id=5.
        if (parameters != null) {
            requestMethod = Request.Method.POST;
        }

        StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response:%n %s", response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error: ", String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                Iterator<String> keys = parameters.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = parameters.opt(key).toString();
                    params.put(key, value);
                }

                return params;
            }
        };

        // Add the request to the queue
        app.getLunamas().getRequestQueue().add(stringRequest);
    }

    void updateTags(JSONObject content, int mode) {

        if (content == null)
            return;

        JSONArray tagArray = content.optJSONArray("tags");

        if (tagArray == null)
            return;

        for (int j = 0; j < tagArray.length(); j++) {

            // Any mode other than 0 removes the tag.
            if (mode == 0) {
                app.getPushManager().addTag(tagArray.optString(j));
            } else {
                app.getPushManager().removeTag(tagArray.optString(j));
            }
        }
    }

    private void fetchRemote(boolean forcedLoad) {

        loader = new JsonDownloader(app, uuid, forcedLoad);
        // The listener is assigned before execute so the result is delivered to this fragment's
        // onObjectLoaded.
        loader.listener = this;
        loader.execute(url);
    }

    @Override
    public void onObjectLoaded(JSONObject object) {

        if (object != null) {
            LoadingIndicator.dismiss();

            // A loaded object replaces moduleJson and is rendered at once.
            moduleJson = object;

            new LoadContentTask().execute("");
        } else {

            // Show empty view
            ApptitanTextView emptyView = new ApptitanTextView(
                    getActivity());
            emptyView.setString(
                    getActivity().getResources().getString(
                            R.string.apptitan_empty_view_title));

            // On failure, an empty-view message is added to the root and loadContent runs again.
            // Because fetchStarted is already true, that run only renders a module cached in the
            // meantime, or logs the URL.
            rootView.addView(emptyView);

            LoadingIndicator.dismiss();

            loadContent();
        }
    }

    @Override
    public void onArrayLoaded(JSONArray array) {

    }

    private class LoadContentTask extends AsyncTask<String, Void, ArrayList<View>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<View> doInBackground(String... strings) {

            // title
            title = moduleJson.optString("title");

            ArrayList<View> views = new ArrayList<>();

            // cache definitions
            JSONObject cacheData = moduleJson.optJSONObject("cache");

            if (cacheData != null) {

                boolean enabled = cacheData.optBoolean("enabled", true);
                long expires = cacheData.optLong("duration", 0);

            }

            // items must be defined to render views
            JSONArray items = moduleJson.optJSONArray("items");

            if (items != null) {
                views = buildViews(items);
            }

            JSONArray actions = moduleJson.optJSONArray("actions");
            if (actions != null) {
                // Actions run on every render, including renders from the cache, so requests and
                // tag changes repeat each time the module is shown.
                runActions(actions);
            }

            LoadingIndicator.dismiss();

            return views;
        }

        @Override
        protected void onPostExecute(ArrayList<View> views) {

            // Both containers are cleared first so that a repeated render replaces the previous
            // views instead of appending to them.
            listContainer.removeAllViews();
            scrollableContainer.removeAllViews();

            // display views
            for (View view : views) {

                // getClass() must match exactly, so only ApptitanListView itself goes to
                // listContainer; a subclass would land in the scrollable container.
                if (view.getClass() == ApptitanListView.class) {
                    listContainer.addView(view);
                } else {
                    scrollableContainer.addView(view);

                    // Images start loading only after they are attached to the container.
                    if(view.getClass() == TitanImageView.class)
                        ((TitanImageView) view).load();
                }
            }

            LoadingIndicator.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
