/*
 * Builds the request that asks for the reminders stored under one id, which is its only parameter.
 * The overridden getters return the route, log tag and parameters, and each result callback only
 * logs an empty message, so callers override them to use the reply.
 */
package de.milerex.apps.titan.modules.garbage.api;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRemindersRequest extends ApiCall {

    private static String TAG = "GarbageMyReminder";
    private String path = "/api/v1.0/mobile/appadmin/garbage/MyReminders.json";

    private TitanApp app;
    private JSONObject params;

    public MyRemindersRequest(TitanApp app, String id) {
        this.app = app;

        params = new JSONObject();
        try {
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
