/*
 * Routes the outcome of a Volley request to one of three callback methods on the wrapped ApiCall.
 * Parsed results go through deliverResult, which picks onSuccess or onServerError from the JSON
 * "success" flag. Volley errors always go to onConnectionFailure with a built JSON body holding
 * success false and, when the server answered, its HTTP status code. The callback's route is read
 * only for log messages.
 */
package de.galdebex.android.lunamas.response;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import de.galdebex.android.lunamas.api.ApiCall;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LunaMasResponseListener
		implements Response.ErrorListener, Response.Listener<JsonResult> {
	private ApiCall callback;

	public LunaMasResponseListener(ApiCall callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JsonResult response) {
		deliverResult(response);
	}

	/**
	 * A null result is reported as a server error wrapping an empty JSON object, so getMessage on
	 * that response returns null.
	 */
	public void deliverResult(JsonResult responseJSON) {

		if(responseJSON == null) {
			Log.d("LunaMASResponseListener", "fail response on " + this.callback.getRoute() + ", responseJSON is null");
			this.callback.onServerError(new Responses.ServerErrorResponse(new JsonResult(new JSONObject())));
		} else if(!responseJSON.getJson().has("success")) {
			Log.d("LunaMASResponseListener", "response without success" + callback.getRoute());
			this.callback.onSuccess(new Responses.SuccessResponse(responseJSON));
		} else if(responseJSON.getJson().has("success") && responseJSON.getJson().optBoolean("success", false)) {
			Log.d("LunaMASResponseListener", "success response on " + this.callback.getRoute());
			this.callback.onSuccess(new Responses.SuccessResponse(responseJSON));
		} else {
			Log.d("LunaMASResponseListener", "fail response on " + this.callback.getRoute());
			this.callback.onServerError(new Responses.ServerErrorResponse(responseJSON));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		JSONObject errorJSON = new JSONObject();
		try {
			errorJSON.put("success", false);
			// With no NetworkResponse the server never answered, so no status code is added and
			// the method returns early.
			if (response == null) {
				Log.d("LunaMASResponseListener", "no server response on route " + callback.getRoute());
				this.callback.onConnectionFailure(new Responses.ConnectionFailureResponse(new JsonResult(errorJSON), error));
				return;
			}
			errorJSON.put("statusCode", response.statusCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The error body is decoded only for logging and is not copied into errorJSON, so callers
		// see just success and statusCode.
		try {
			String errorJSONString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.d("LunaMASResponseListener", String.format("server error on %s with %s", callback.getRoute(), errorJSONString));
		} catch (UnsupportedEncodingException e) {
			Log.e("LunaMASResponseListener", "UnsupportedEncodingException on " + callback.getRoute());
			e.printStackTrace();
		}

		// HTTP error answers are delivered as connection failures too; for example, a 500 reply
		// arrives with statusCode 500 in the JSON.
		this.callback.onConnectionFailure(new Responses.ConnectionFailureResponse(new JsonResult(errorJSON), error));
	}

}
