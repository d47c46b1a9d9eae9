/*
 * Posts the given JSON to a fixed preview route and hands the returned config and setup objects to
 * a callback. Server errors are forwarded to the same callback, while connection failures are only
 * logged.
 */
package de.milerex.apps.zix0e9.sync;

import android.content.Context;
import android.util.Log;

import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewTokenRequest extends ApiCall
{
    private JSONObject json;
    private String previewUrl;
    private Context context;
    private PreviewTokenCallback callback;

    /**
     * The route is fixed; only the request body varies per instance.
     */
    public PreviewTokenRequest(JSONObject object, Context context, PreviewTokenCallback callback)
    {
        previewUrl = "/api/v1.0/mobile/apptitan/app/PreviewTokenCrypt.json";
        this.json = object;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public JSONObject getParams()
    {
        return json;
    }

    @Override
    public String getRoute() {
        return previewUrl;
    }

    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        JSONObject json = response.getJson();
        JSONObject setup = null;
        JSONObject config = null;

        // getJSONObject throws when a key is missing or is not an object, so a missing setup also
        // leaves config null, and the callback below is then skipped.
        try {
            setup = json.getJSONObject("setup");
            config = json.getJSONObject("config");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback fires only when both objects exist and setup contains tabs; otherwise the
        // response is dropped without notifying anyone.
        if(setup != null && setup.has("tabs") && config != null)
        {
            callback.onSetupLoaded(config, setup);
        }
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        Log.d("PreviewTokenRequest", "response: "+response.getMessage());
        callback.onServerError(response);
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        Log.d("PreviewTokenRequest", "response: "+response.getMessage());
    }


    public interface PreviewTokenCallback
    {
        void onSetupLoaded(JSONObject config, JSONObject setup);
        void onServerError(Responses.ServerErrorResponse response);
    }
}
