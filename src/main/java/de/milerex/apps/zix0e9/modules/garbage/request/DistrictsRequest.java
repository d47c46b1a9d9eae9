/*
 * Describes an API call that loads the list of districts for one id. It gives the ApiCall base
 * class a fixed route, a log tag and a JSON body holding only that id. The success, server error
 * and connection failure callbacks each write an empty debug log line and leave the response
 * unread.
 */
package de.milerex.apps.zix0e9.modules.garbage.request;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses.ConnectionFailureResponse;
import de.galdebex.android.lunamas.response.Responses.ServerErrorResponse;
import de.galdebex.android.lunamas.response.Responses.SuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictsRequest extends ApiCall {

    private static String logTag = "DistrictsRequest";
    /**
     * Relative route served by getRoute.
     */
    private String endpoint = "/api/v1.0/mobile/appadmin/garbage/Districts.json";
    private JSONObject params;
    private TitanApp app;

    /**
     * Load all available districts
     *
     * @param app   current TitanApp
     * @param id    id sent as request parameter
     */
    public DistrictsRequest(TitanApp app, String id) {
        this.app = app;

        // The body is built once here and the same object is returned by every getParams call.
        params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRoute() {
        return endpoint;
    }

    @Override
    public String getTag() {
        return logTag;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    @Override
    public void onSuccess(SuccessResponse response) {
        // Empty debug entry only; nothing is parsed or forwarded.
        Log.d(logTag, "");
    }

    @Override
    public void onServerError(ServerErrorResponse response) {
        Log.d(logTag, "");
    }

    @Override
    public void onConnectionFailure(ConnectionFailureResponse response) {
        Log.d(logTag, "");
    }
}
