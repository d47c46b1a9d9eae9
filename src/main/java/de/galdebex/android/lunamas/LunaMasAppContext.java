/*
 * Stores string properties in the application's private preferences file "lunamas". Lists are
 * stored as the text of a JSON array and parsed back on reading.
 */
package de.galdebex.android.lunamas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Property store of the library, kept in the application's SharedPreferences; lists are stored as
 * JSON arrays.
 */
public class LunaMasAppContext {
	private Application application;
	private SharedPreferences preferences;

	public LunaMasAppContext(Context context) {
		// The application context is kept, so the store does not hold on to the context passed in.
		application = (Application) context.getApplicationContext();
		preferences = application.getSharedPreferences("lunamas", Context.MODE_PRIVATE);
	}

	public Application getApplication() {
		return application;
	}

	public String getProperty(String key) {
		return preferences.getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit() writes synchronously, so the value is stored by the time this returns.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key holds no list.
	 */
	public List<String> getPropertyList(String key) {
		return getPropertyList(key, null);
	}

	public List<String> getPropertyList(String key, List<String> defaultList) {
		String stored = getProperty(key);
		// A missing key and text that does not parse as a JSON array both yield defaultList. For
		// example, stored "abc" returns the default, while stored ["a","b"] returns a list of a
		// and b.
		if (stored == null) {
			return defaultList;
		}
		List<String> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			return defaultList;
		}
		return list;
	}

	public void setPropertyList(String key, List<String> list) {
		setProperty(key, new JSONArray(list).toString());
	}
}
