/*
 * Describes an API call for the details of one district, exposing its route, log tag and JSON body
 * to the ApiCall base class. The body is built once in the constructor from the district id and
 * the region. All three result callbacks only write an empty debug log entry and do nothing with
 * the response.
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

public class DistrictDetailRequest extends ApiCall {

    private static String logTag = "DistrictDetailRequest";
    /**
     * Relative route returned by getRoute.
     */
    private String endpoint = "/api/v1.0/mobile/appadmin/garbage/DistrictDetail.json";
    private JSONObject params;
    private TitanApp app;

    /**
     * Region goes out under the key "id", next to the district id; a JSONException from put is
     * printed and the body keeps whatever keys were added before it.
     */
    public DistrictDetailRequest(TitanApp app, int districtId, String region) {
        this.app = app;

        params = new JSONObject();
        try {
            params.put("district_id", districtId);
            params.put("id", region);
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
        // Writes an empty debug message; the response is not read.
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
