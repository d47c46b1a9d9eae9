/*
 * Requests the app configuration and routes the outcome into the app. On success it updates
 * version-check state, then stamps, caches and applies a received config, or falls back to the
 * local one, and finishes the startup steps. On either kind of failure it marks the session
 * uncached and may show the no-config screen. The session flags changed here live on the shared
 * SessionState and are read elsewhere through the app.
 */
package de.milerex.apps.zix0e9.sync;

import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.push.SessionState;
import de.milerex.apps.zix0e9.util.Gatekeeper;
import de.milerex.apps.zix0e9.util.LoadingIndicator;
import de.galdebex.android.lunamas.api.DefaultApiCall;
import de.galdebex.android.lunamas.response.Responses;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.push.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSyncHandler extends DefaultApiCall
{
    private TitanApp app;
    private SessionState settings;

    private JSONObject modules;

    /**
     * Builds the fixed request body {"modules":{"value":"config"}} once; getParams returns this
     * same object for every send.
     */
    public ConfigSyncHandler(TitanApp app)
    {
        this.app = app;
        settings = app.getSessionState();

        modules = new JSONObject();
        JSONObject config = new JSONObject();
        try {
            config.put("value", "config");
            modules.put("modules", config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public JSONObject getParams()
    {
        return modules;
    }

    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        super.onSuccess(response);

        JSONObject json = response.getJson();
        JSONObject conf = json.optJSONObject("config");
        JSONObject versionCheck = json.optJSONObject("version_check");

        // The session is marked cached and timestamped before any branch runs, so these flags are
        // set even when no config arrives.
        settings.setCached(true);
        settings.setTimestamp(System.currentTimeMillis());
        settings.setReady(false);

        Gatekeeper store = app.getConfigStore();
        // version_check may be absent; whatever optJSONObject returned is passed through
        // unchanged.
        store.updateFromJson(versionCheck);

        if(conf != null)
        {
            // set updated_at before storing the new config
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stamp is written in UTC in the yyyy-MM-dd HH:mm:ss pattern, so it does not
            // depend on the device time zone.
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String newDate = dateFormatGmt.format(new Date());
            app.getLunamas().getAppContext().setProperty("lastupdate", newDate);

            DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
            byte[] data = conf.toString().getBytes();
            // While the shake preview is active, the received config is applied but not written to
            // the disk cache, so the stored config stays the last non-preview one.
            if(!app.getShakePreview().isActive())
            {
                cache.store("config", "json", data);
            }

            app.applyConfig(conf);
        }
        else if(app.getLocalConfig().isAvailable() && !settings.isUpdating()) // conf not received, fire local config
        {
            settings.setUpdating(false);
            app.loadLocalConfig();
            LoadingIndicator.dismiss();
        }
        else
        {
            LoadingIndicator.dismiss();
        }

        // These three steps run after every branch, including the one where neither a received nor
        // a local config was used.
        app.onConfigLoaded();
        store.checkAccess(app.getMainActivity());

        PushManager.register(app.getLunamas());
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        super.onServerError(response);

        // Both failure handlers do the same work: report the failure, clear paused and cached, and
        // show the no-config screen only when no local config exists and an activity is attached.
        app.onConfigFailed();

        settings.setPaused(false);
        settings.setCached(false);

        // no cached config available? -> show no config czene
        if(!app.getLocalConfig().isAvailable() && app.getMainActivity() != null)
        {
            app.getMainActivity().showNoConfig();
        }

        LoadingIndicator.dismiss();
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        super.onConnectionFailure(response);

        app.onConfigFailed();

        settings.setPaused(false);
        settings.setCached(false);

        // no cached config available? -> show no config czene
        if(!app.getLocalConfig().isAvailable() && app.getMainActivity() != null)
        {
           app.getMainActivity().showNoConfig();
        }

        LoadingIndicator.dismiss();
    }
}
