/*
 * Fetches JSON from a URL in the background and hands it to a listener on the UI thread, throttled
 * per cache key through a database row that holds the last successful fetch time. doInBackground
 * validates the key and URL, consults or creates that row, opens the connection with identifying
 * headers and reads the body. onPostExecute then passes the body to deliverResult, which caches
 * valid JSON on disk and parses it as an array, falling back to an object. Failures are reported
 * with a toast posted to the main looper.
 */
package de.milerex.apps.zix0e9.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.reporting.core.Reporter;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.database.dao.ModuleUpdatedAt;
import de.milerex.apps.zix0e9.database.dao.ModuleUpdatedAtDao;
import de.galdebex.android.lunamas.util.DeviceIdUtil;
import de.galdebex.android.lunamas.util.DiskCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads JSON from params[0] with the headers set below, at most once per 15 minutes per cache key
 * unless forced.
 */
public class JsonDownloader extends AsyncTask<String, Void, Void>
{
    private Context context;
    private MainActivity activity;
    private ModuleUpdatedAtDao dao;
    private ModuleUpdatedAt cacheEntry;
    /**
     * Taken once before the download and later stored as the entry's last update, so the recorded
     * time is the start of the fetch, not its end.
     */
    private Date fetchTime;
    private TitanApp app;

    private String cacheKey;

    private HashMap<String, String> headers;
    /**
     * Set only when a download is opened; the read step afterwards consumes it.
     */
    private InputStream stream = null;
    private boolean forceRefresh;
    private JSONArray jsonArray;
    /**
     * Keeps its initial value when no download happens; deliverResult runs on it either way.
     */
    private String body = "";

    public interface JsonResultListener
    {
        void onArrayLoaded(JSONArray jsonArray);
        void onObjectLoaded(JSONObject jsonObject);
    }

    /**
     * Must be assigned before execute, since deliverResult calls it without a null check.
     */
    public JsonResultListener listener = null;

    public JsonDownloader(Context context, String cacheKey, boolean refresh)
    {
        this.context = context;
        this.cacheKey = cacheKey;
        this.forceRefresh = refresh;

        app = TitanApp.getInstance();
        activity = app.getMainActivity();

        // The throttle state lives in ModuleUpdatedAt rows looked up by a FileUuid equal to the
        // cache key.
        dao = app.getDaoSession().getModuleUpdatedAtDao();

        // add lunamas specific headers to request
        String appVersion = "";
        PackageInfo pInfo = null;

        try
        {
            // The version name is sent in a header; if the package lookup fails, appVersion keeps
            // its initial value.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if(pInfo != null)
        {
            appVersion = pInfo.versionName;
        }

        String deviceGuid = DeviceIdUtil.getDeviceGuid(app.getLunamas().getAppContext());

        // These headers are attached to every download this instance makes.
        headers = new HashMap<>();
        headers.put("X-LunaMAS-App-Version", appVersion);
        headers.put("X-LunaMAS-Device-GUID", deviceGuid);
        headers.put("X-LunaMAS-Device-Platform", "android");
        headers.put("X-LunaMAS-Core-Version", "2.3.5");
    }

    @Override
    protected Void doInBackground(String... params) {
        // Toasts must be shown on the main thread, so failures post them through this handler.
        final Handler mHandler = new Handler(context.getMainLooper());

        try
        {
            // The cache key comes from the constructor; params[0] is the address actually fetched.
            // Both must be non-empty and not the text "null".
            if(cacheKey != null && !cacheKey.equals("") && !cacheKey.equals("null") && params[0] != null && !params[0].equals("") && !params[0].equals("null"))
            {
                String urlString = params[0];
                // An address that does not match the platform's web-URL pattern ends the task
                // silently, with no toast.
                if(!Patterns.WEB_URL.matcher(urlString).matches())
                {
                    return null;
                }

                fetchTime = Calendar.getInstance().getTime();

                // The first fetch for a key inserts its row without a time and forces a download;
                // the time is set once a body has been read.
                cacheEntry = dao.queryBuilder().where(ModuleUpdatedAtDao.Properties.FileUuid.eq(this.cacheKey)).unique();
                if(cacheEntry == null)
                {
                    cacheEntry = new ModuleUpdatedAt();
                    cacheEntry.setFileUuid(this.cacheKey);
                    dao.insert(cacheEntry);
                    forceRefresh = true;
                }

                // Example: a fetch starting at 10:00 with a last update at 09:50 compares against
                // 09:45, finds the entry fresh and returns without downloading; with a last update
                // at 09:45 or earlier it downloads.
                if(forceRefresh || isCacheExpired())
                {
                    URL url = new URL(urlString);
                    URLConnection connection = url.openConnection();

                    Reporter.setString("jsonfromurl_params", urlString);

                    if(headers != null)
                    {
                        for (Map.Entry<String, String> header : headers.entrySet())
                        {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }

                    // getInputStream performs the request; for HTTP, error statuses make it throw
                    // IOException, which takes the toast path below.
                    stream = connection.getInputStream();
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        // catch Exceptions from URL Connection
        catch (UnsupportedEncodingException ex) {
            Log.d("EncodingException", ex.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.module_update_fail, Toast.LENGTH_SHORT).show();
                }
            });
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            Log.d("IllegalStateException", ex.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.module_update_fail, Toast.LENGTH_SHORT).show();
                }
            });
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.d("IOException", ex.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.module_update_fail, Toast.LENGTH_SHORT).show();
                }
            });
            ex.printStackTrace();
        }

        // now try to convert response to json string
        try
        {
            // The reader buffer is only 8 characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null)
            {
                // Each line gets a newline appended, so the body ends with one even if the
                // response did not.
                sb.append(line + "\n");
            }
            stream.close();
            body = sb.toString();

            // The last-update time is written only after the whole body was read, so a failed read
            // leaves the previous time in place.
            if(cacheEntry != null)
            {
                cacheEntry.setLastUpdate(fetchTime);
                dao.update(cacheEntry);
            }
        }
        catch (Exception e)
        {
            Log.d("StringBuilding", "Error converting result " + e.toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.module_update_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

        return null;
    }

    /**
     * Runs on the UI thread. An invalid body makes both callbacks fire with null; a valid one is
     * cached under the cache key first.
     */
    protected void deliverResult(Void result)
    {
        // The body is stored on disk under the cache key before parsing, and only when isValidJson
        // accepts it.
        DiskCache cache = DiskCache.getInstance(app.getLunamas(), context);
        if(!app.isValidJson(body))
        {
            listener.onArrayLoaded(null);
            listener.onObjectLoaded(null);
            return;
        }
        else
        {
            cache.store(cacheKey, "json", body.getBytes());
        }

        try
        {
            // Array parsing is tried first, and the body is parsed as an object only if that
            // throws, so on success exactly one of the two callbacks receives a value.
            jsonArray = new JSONArray(body);
            listener.onArrayLoaded(jsonArray);
        }
        catch (JSONException ex)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(body);
                listener.onObjectLoaded(jsonObject);
            }
            catch (JSONException exc)
            {
                Log.d("JsonFromUrlDownloader", "JsonException  - could neither parse result to JSONArray nor to JSONObject");
                listener.onArrayLoaded(null);
                listener.onObjectLoaded(null);
            }
        }
    }

    @Override
    protected void onPostExecute(Void result)
    {
        deliverResult(result);
    }

    private boolean isCacheExpired()
    {
        // No entry means no expiry, though doInBackground creates one before calling this.
        if(cacheEntry == null) return false;

        Date lastUpdate = cacheEntry.getLastUpdate();

        // An entry that was never stamped, such as one created on the first fetch, counts as
        // expired.
        if(lastUpdate == null) return true;

        // entries older than 15 minutes are expired
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fetchTime);
        calendar.add(Calendar.MINUTE, -15);

        Date comparison = calendar.getTime();
        int diff = lastUpdate.compareTo(comparison);

        // An update exactly 15 minutes before the fetch time also counts as expired.
        return (lastUpdate.before(comparison) || diff == 0);
    }
}
