/*
 * Queues analytics points as a JSON array string in default SharedPreferences and uploads the
 * whole array on flush. addStatPoint reads the stored array, appends a point with type, name,
 * value and a UTC timestamp, then writes it back. flush sends the array in a StatPointsCall
 * through the client's request queue and clears storage only after onSuccess. Points named
 * "launch" are throttled using the in-memory lastLaunchTime.
 */
package de.galdebex.android.lunamas.stats;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.api.StatPointsCall;
import de.galdebex.android.lunamas.response.Responses;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatPointHelper {

	private LunaMasConfig client;
	/**
	 * Set after every stored point, not only launches, and held only in memory, so a new instance
	 * starts at 0 and accepts a launch at once.
	 */
	private long lastLaunchTime;

	public StatPointHelper(LunaMasConfig client) {
		this.client = client;
	}

	public void addStatPoint(String statCategory, String statName,
			String statValue) {
		// statName must be non-null here. A launch is dropped when fewer than 30 minutes
		// (1,800,000 ms) have passed since any point was stored; a launch 10 minutes after another
		// point is ignored.
		if (statName.equals("launch")) {
			if (lastLaunchTime == 0
					|| System.currentTimeMillis() - lastLaunchTime >= (60 * 1000 * 30)) {
				
			} else {
				return;
			}
		}
		Log.d("StatPointHelper",
				String.format("Created the stat point: %s", statName));
		JSONArray statPoints = new JSONArray();

		String existingPointsString = loadJsonArray();
		// A stored string that fails to parse leaves statPoints empty, so the save below replaces
		// the old content with just the new point.
		if (existingPointsString != null) {
			try {
				statPoints = new JSONArray(existingPointsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject point = new JSONObject();

		try {
			if (statCategory != null)
				point.put("type", statCategory);
			if (statName != null)
				point.put("name", statName);
			if (statValue != null)
				point.put("value", statValue);
			SimpleDateFormat inFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String generated = inFormat.format(new Date());
			point.put("generated", generated);

			statPoints.put(point);

			saveJsonArray(statPoints.toString());
			lastLaunchTime = System.currentTimeMillis();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void flush() {
		JSONArray statPoints = new JSONArray();

		String existingPointsString = loadJsonArray();

		// Unlike addStatPoint, a parse failure here aborts without sending and leaves the stored
		// string as it is.
		if (existingPointsString != null) {
			try {
				statPoints = new JSONArray(existingPointsString);
			} catch (JSONException e) {
				return;
			}
		}

		if (statPoints.length() > 0) {
			StatPointsCall call = new StatPointsCall(
					statPoints) {

				@Override
				public void onSuccess(Responses.SuccessResponse result) {
					super.onSuccess(result);
					// Storing null clears the key, so loadJsonArray then falls back to "[]".
					saveJsonArray(null);
				}

			};

			client.getRequestQueue().add(call);
		}
	}

	private boolean saveJsonArray(String stringFrom) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(client.getApplication());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("statpointjsonarraystring", stringFrom);
		return editor.commit();
	}

	private String loadJsonArray() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(client.getApplication());
		// Returns "[]" when nothing is stored, so an empty store parses to an empty array and
		// flush sends nothing.
		return prefs.getString("statpointjsonarraystring", "[]");
	}

}
