/*
 * Describes one call to the next-collection-dates endpoint for a single module. The API base class
 * reads the route, tag and parameters from the getters, and each outcome callback only writes a
 * debug log entry.
 */
package de.milerex.apps.zix0e9.modules.garbage.clearance;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class NextClearanceRequest extends ApiCall {
    private TitanApp app;
    private static String logTag = "GarbageNextClearance";
    private String endpointPath = "/api/v1.0/mobile/appadmin/garbage/NextCollectionDates.json";
    /**
     * Built once in the constructor and returned unchanged by getParams.
     */
    private JSONObject params;

    public NextClearanceRequest(TitanApp app, String moduleId) {
        super();

        this.app = app;
        params = new JSONObject();

        try {
            // The module id is sent as "id"; if the put fails, the request goes out with empty
            // parameters.
            params.put("id", moduleId);
        } catch (JSONException error) {
            error.printStackTrace();
        }
    }

    @Override
    public String getRoute() {
        return endpointPath;
    }

    @Override
    public String getTag() {
        return logTag;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    /**
     * Responses are not parsed here: success, server error and connection failure each log an
     * empty debug message under the class tag.
     */
    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        Log.d(logTag, "");
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        Log.d(logTag, "");
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        Log.d(logTag, "");
    }
}
