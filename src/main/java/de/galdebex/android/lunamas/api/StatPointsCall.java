/*
 * Posts the stat points array given at construction as the body {"statpoints": [...]} to the
 * statistics route. The array is stored as passed, and the body is built from it each time
 * getParams runs.
 */
package de.galdebex.android.lunamas.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the queued stat points.
 */
public class StatPointsCall extends ApiCall {
	private JSONArray statPoints;

	public StatPointsCall(JSONArray statPoints) {
		this.statPoints = statPoints;
	}

	@Override
	public String getRoute() {
		return "/api/v1.0/mobile/components/statistics/StatPoints.json";
	}

	@Override
	public JSONObject getParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("statpoints", statPoints);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
}
