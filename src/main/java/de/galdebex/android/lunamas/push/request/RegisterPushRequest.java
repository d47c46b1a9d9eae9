/*
 * Queues the back-end call that registers a push token with its tags. The ApiCall overrides supply
 * the route, the JSON params and result callbacks that only log. Callers set app, token and tags
 * through chained setters and then call send, which builds the body and adds this request to the
 * app's request queue.
 */
package de.galdebex.android.lunamas.push.request;

import android.util.Log;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPushRequest extends ApiCall {

    /**
     * The route is relative; the host comes from the ApiCall side.
     */
    private String endpoint = "/api/v1.0/mobile/components/pushserver/Register.json";
    private JSONObject body;
    private LunaMasConfig app;
    private String token;
    private HashSet<String> tags;

    @Override
    public String getRoute() {
        return this.endpoint;
    }

    @Override
    public JSONObject getParams() {
        // This stays null until send has run buildBody.
        return this.body;
    }

    @Override
    public String getTag() {
        return "RegisterPushRequest";
    }

    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        Log.d("RegisterPushRequest", "Register successful");
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        Log.e("RegisterPushRequest", "Fail: " + response.getMessage());
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        Log.e("RegisterPushRequest", "Error: " + response.getException().toString());
    }

    public RegisterPushRequest setApp(LunaMasConfig app) {
        this.app = app;
        return this;
    }

    public RegisterPushRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public RegisterPushRequest setTags(HashSet<String> tags) {
        this.tags = tags;
        return this;
    }

    private void buildBody() {
        this.body = new JSONObject();

        try {
            this.body.put("token", this.token);
            this.body.put("tags", new JSONArray(this.tags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void send() {
        // The body must be built before queueing, because getParams returns the field as it is.
        buildBody();
        // setApp must have been called first, otherwise this throws NullPointerException.
        this.app.getRequestQueue().add(this);
    }
}
