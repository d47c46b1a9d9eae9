/*
 * Turns a districts JSON array into the flat row list the garbage adapter shows: each district
 * becomes a section row with removed set, followed by one row per reminder variant. The work runs
 * in doInBackground and the list is handed to listener from onPostExecute, on the main thread.
 */
package de.milerex.apps.zix0e9.modules.garbage.task;

import android.os.AsyncTask;

import de.milerex.apps.titan.modules.garbage.model.ReminderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderParseTask extends AsyncTask<String, Void, Void> {

	public RemindersCallback listener = null;
	private List<ReminderItem> reminders;
	private JSONArray districts;
	private String moduleId;


	public ReminderParseTask(JSONArray districts, String moduleId) {
		this.districts = districts;
		this.moduleId = moduleId;
	}

	@Override
	protected Void doInBackground(String... params) {
		return buildReminders(params);
	}

	protected Void buildReminders(String...params) {
		reminders = new ArrayList<>();

		for (int i=0; i<districts.length(); i++) {
			ReminderItem district = new ReminderItem();

			// Defaults for a district whose JSON fails; variants is assigned last, so any failing
			// field leaves it null and the district is skipped.
			String districtName = "";
			JSONArray variants = null;
			int districtId = -1;
			try {
				JSONObject jsonDistrict = districts.getJSONObject(i);
				districtName = jsonDistrict.getString("title");
				districtId = jsonDistrict.getInt("id");
				district.setDistrictName(districtName);
				district.setRemoved(true);
				variants = jsonDistrict.getJSONArray("reminders");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Districts without reminders produce no section row.
			if (variants == null || variants.length() == 0) {
				continue;
			}

			reminders.add(district);

			for (int j=0; j<variants.length(); j++) {
				// A malformed variant is skipped alone; its siblings and the section row stay.
				try {
					JSONObject jsonReminder = variants.getJSONObject(j);
					ReminderItem reminder = new ReminderItem();
					reminder.setDistrictName(districtName);
					reminder.setDistrictId(districtId);
					reminder.setVariantId(jsonReminder.getInt("id"));
					reminder.setTitle(jsonReminder.getString("title"));
					reminder.setId(moduleId);
					reminders.add(reminder);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		deliverResult(aVoid);
	}

	protected void deliverResult(Void aVoid) {
		// listener must be set before the task finishes, as GarbageFragment does before calling
		// execute.
		listener.onRemindersLoaded(reminders);
	}

	public interface RemindersCallback {
		void onRemindersLoaded(List<ReminderItem> reminders);
	}
}
