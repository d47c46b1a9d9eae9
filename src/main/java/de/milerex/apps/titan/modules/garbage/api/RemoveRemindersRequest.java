/*
 * Builds the request that unsubscribes one id from several waste variants of a district at once.
 * It uses the same parameter shape as AddRemindersRequest: district_id, variant_ids as a JSON
 * array in list order, and id. The overridden getters return the route, tag and parameters. The
 * three callbacks only log, so callers override them to act on the outcome.
 */
package de.milerex.apps.titan.modules.garbage.api;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveRemindersRequest extends ApiCall {

    private static String TAG = "GarbageReminderAdd";
    private String path = "/api/v1.0/mobile/appadmin/garbage/RemoveReminderMultiple.json";

    private TitanApp app;
    private JSONObject params;

    public RemoveRemindersRequest(TitanApp app, int districtId, List<Integer> variantIds, String id) {
        this.app = app;

        params = new JSONObject();
        try {
            params.put("district_id", districtId);

            // Each Integer from variantIds is appended unchanged; a null list throws
            // NullPointerException before params is complete.
            JSONArray jsonArray = new JSONArray();
            for (Integer v : variantIds) {
                jsonArray.put(v);
            }

            params.put("variant_ids", jsonArray);
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getRoute() {
        return path;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        Log.d(TAG, "");
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        Log.d(TAG, "");
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        Log.d(TAG, "");
    }
}
