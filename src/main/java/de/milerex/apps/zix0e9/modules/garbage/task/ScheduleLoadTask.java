package de.milerex.apps.zix0e9.modules.garbage.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the given json array to receive a list of {@link ScheduleItem}
 */
public class ScheduleLoadTask extends AsyncTask<String, Void, Void> {

    public interface OnSchedulesLoaded {
        void onLoaded(List<ScheduleItem>schedules);
    }

    private JSONArray collectionDates;
    private List<ScheduleItem> schedules;

    private String districtName;
    private int districtId;

    private String streetName;

    public OnSchedulesLoaded listener = null;

    public ScheduleLoadTask(JSONArray collectionDates, int districtId, String districtName, String streetName) {
        this.schedules = new ArrayList<>();
        this.collectionDates = collectionDates;
        this.districtId = districtId;
        this.districtName = districtName;
        this.streetName = streetName;
    }

    @Override
    protected Void doInBackground(String... params) {

        for (int i = 0; i < this.collectionDates.length(); i++) {

            // Get current json schedule
            String dateFormatted = "";

            // Get all available variants
            JSONArray objVariant = null;

            // Create object for holding data
            ScheduleItem scheduleHeader = null;

            // Parse data
            try {
                JSONObject objDate = this.collectionDates.getJSONObject(i);
                // The server date "yyyy-MM-dd HH:mm:ss" is reformatted for display, e.g.
                // "2020-03-05 00:00:00" becomes "05.03.2020".
                dateFormatted = objDate.getJSONObject("date").getString("date");
                dateFormatted = DateUtil.convertDate(dateFormatted, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.getDefault());
                objVariant = objDate.getJSONArray("variant");

                // Add header for date
                scheduleHeader = new ScheduleItem();
                scheduleHeader.setDate(dateFormatted);
                scheduleHeader.setHeader(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Check if data is parsed correctly
            if (objVariant == null || objVariant.length() == 0) {
                // There are no variants at this date -> skip it
                continue;
            }

            // add header to list
            schedules.add(scheduleHeader);

            // parse all variants available at this date
            for(int j = 0; j < objVariant.length(); j++) {

                try {
                    JSONObject objVar = objVariant.getJSONObject(j);
                    ScheduleItem schedule = new ScheduleItem();

                    // global attributes - for every sub list item!
                    schedule.setDistrict(this.districtName);
                    schedule.setDistrictId(this.districtId);
                    schedule.setDate(dateFormatted);

                    // Parse current date to timestamp
                    long timestamp = DateUtil.parseDate(dateFormatted, "dd.MM.yyyy", Locale.getDefault()).getTime();
                    // Stored as the decimal string of the milliseconds value.
                    schedule.setTimestamp(timestamp+"");

                    // Get inner variant json object
                    JSONObject objVariantInner = objVar.getJSONObject("variant");

                    // extract data
                    schedule.setVariantId(objVariantInner.getInt("id"));
                    schedule.setTitle(objVariantInner.getString("title"));
                    // District and street come from the constructor and are copied onto every
                    // entry of the list.
                    schedule.setStreet(this.streetName);

                    // A variant that fails to parse is skipped, so a header may be followed by
                    // fewer entries than its variants.
                    schedules.add(schedule);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        this.deliverResult(v);
    }

    protected void deliverResult(Void v) {
        // The listener must be set before execute; it starts as null and is called without a
        // check.
        listener.onLoaded(schedules);
    }
}
