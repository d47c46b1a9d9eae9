package de.galdebex.android.lunamas.api;

import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONObject;

/**
 * A call to the backend: the route below the server URL and its JSON body. The request sender
 * posts it and LunaMasResponseListener hands the outcome to one of the three callbacks.
 */
public abstract class ApiCall {

	public abstract String getRoute();

	/**
	 * The default body is an empty object, sent as "{}".
	 */
	public JSONObject getParams() {
		return new JSONObject();
	}

	/**
	 * Anonymous subclasses have an empty simple name, so their tag is "".
	 */
	public String getTag() {
		return getClass().getSimpleName();
	}

	public void onSuccess(Responses.SuccessResponse response) {
	}

	public void onServerError(Responses.ServerErrorResponse response) {
	}

	public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
	}
}
