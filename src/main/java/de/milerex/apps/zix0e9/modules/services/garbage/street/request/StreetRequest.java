package de.milerex.apps.zix0e9.modules.services.garbage.street.request;

import android.util.Log;

import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the streets of one module; the module id is sent as the "id" parameter.
 */
public class StreetRequest extends ApiCall {

    private static String TAG = "StreetRequest";
    private TitanApp app;
    private String endpoint = "/api/v1.0/mobile/appadmin/garbage/Streets.json";
    private JSONObject params;

    /**
     * Public constructor
     */
    public StreetRequest(TitanApp app, String moduleId) {
        this.app = app;

        this.params = new JSONObject();
        try {
            // Only a JSONException from put is caught and printed; the params object is still
            // sent.
            this.params.put("id", moduleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to return endpoint for this request
     */
    @Override
    public String getRoute() {
        return endpoint;
    }

    /**
     * TAG to mark thios API call with
     */
    @Override
    public String getTag() {

        return TAG;
    }

    /**
     * Method to return params for this API call
     */
    @Override
    public JSONObject getParams() {

        // The same object is returned on every call.
        return params;
    }

    /**
     * Method is called in case of successful data received.
     */
    @Override
    public void onSuccess(Responses.SuccessResponse successResponse) {
        // These handlers only log; the fragment overrides all three in an anonymous subclass to
        // update the list.
        Log.d(TAG, "");
    }

    /**
     * Method is called in case of a server error.
     */
    @Override
    public void onServerError(Responses.ServerErrorResponse serverErrorResponse) {
        Log.d(TAG, "");
    }

    /**
     * Method is called in case of a general connection failure.
     */
    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse connectionFailureResponse) {
        Log.d(TAG, "");
    }
}
