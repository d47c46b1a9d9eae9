/*
 * Describes a call to the chat GetMessages route that carries a single id parameter. The
 * constructor packs the id into a JSON object, and getParams and getRoute hand that object and the
 * fixed path to the ApiCall base class. A successful response is ignored here, while server errors
 * and connection failures are only written to the debug log.
 */
package de.milerex.apps.zix0e9.modules.chat.request;

import android.content.Context;
import android.util.Log;

import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesRequest extends ApiCall {
    /**
     * Service url
     */
    private String url = "/api/v1.0/mobile/appadmin/chat/GetMessages.json";


    /**
     * The Object which holds the params with wich the service will be called
     */
    private JSONObject params;


    /**
     * The activity's context
     */
    private Context context;


    /**
     * Class constructor
     *
     * @param context
     * @param id
     */
    public GetMessagesRequest(Context context, String id) {

        this.context = context;

        JSONObject params = new JSONObject();

        try {

            // With a String key and a String value, put cannot throw. A null id removes the key
            // instead of storing it, so the params object is then empty.
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.params = params;

    }


    @Override
    public JSONObject getParams() {

        return this.params;
    }


    @Override
    public String getRoute() {

        return this.url;
    }


    @Override
    public void onSuccess(Responses.SuccessResponse res) {


    }

    @Override
    public void onServerError(Responses.ServerErrorResponse res) {

        // The log tag matches the one in ReplyRequest, so messages from both requests appear under
        // one filter.
        Log.d("FormSubmitRequest", "response: " + res.getMessage());

    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse res) {

        Log.d("FormSubmitRequest", "response: " + res.getMessage());

    }

}
