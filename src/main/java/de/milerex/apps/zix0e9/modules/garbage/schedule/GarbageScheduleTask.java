/*
 * Turns a JSON array of collection days into a flat list of schedule items off the main thread,
 * then passes the list to a listener on the main thread. Each day yields one header item followed
 * by one item per waste-type entry, so two days with three and one entries give six items: header,
 * three rows, header, one row. The listener field must be set before the task finishes, because
 * deliverSchedules calls it directly.
 */
package de.milerex.apps.zix0e9.modules.garbage.schedule;

import android.os.AsyncTask;

import de.milerex.apps.zix0e9.modules.garbage.model.ScheduleItem;
import de.milerex.apps.zix0e9.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageScheduleTask extends AsyncTask<String, Void, Void> {

    // callback that receives the parsed schedules
    public interface OnSchedulesLoadedListener {
        void onSchedulesLoaded(List<ScheduleItem> schedules);
    }
    /**
     * Set by the caller after construction and read only in deliverSchedules.
     */
    public OnSchedulesLoadedListener listener = null;


    // local storage
    private JSONArray rawSchedules;
    private List<ScheduleItem> schedules;
    /**
     * Copied into every row's street field; the district field comes from the JSON instead.
     */
    private String districtName;


    public GarbageScheduleTask(JSONArray data, String currentDistrict) {
        super();

        rawSchedules = data;
        districtName = currentDistrict;
    }

    @Override
    protected Void doInBackground(String... params) {
        return this.parseSchedules(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverSchedules(result);
    }

    protected Void parseSchedules(String... params) {
        schedules = new ArrayList<>();

        // Kept outside the inner loop so every waste-type row copies its own day's date. If
        // reading a day's date fails, that day gets neither a header nor rows, because variants
        // stays null.
        String headerDate = "";
        for (int i = 0; i < rawSchedules.length(); i++) {
            JSONArray variants = null;
            try {
                JSONObject currentObj = rawSchedules.getJSONObject(i);

                // add date header

                // transform date to readable string
                JSONObject dateObject = currentObj.getJSONObject("date");
                // The raw server value in "yyyy-MM-dd HH:mm:ss" is rewritten as dd.MM.yyyy, the
                // form that both the adapter's header title and the timestamp parse below expect.
                headerDate = DateUtil.convertDate(dateObject.getString("date"), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.getDefault());

                ScheduleItem headerSchedule = new ScheduleItem();

                headerSchedule.setDate(headerDate);
                headerSchedule.setHeader(true);

                schedules.add(headerSchedule);

                // If the "variant" array is missing, the header stays in the list with no rows
                // beneath it.
                variants = currentObj.getJSONArray("variant");
            } catch (JSONException error) {
                error.printStackTrace();
            }

            if (variants != null) {
                for (int j = 0; j < variants.length(); j++) {
                    try {
                        JSONObject currentVariant = variants.getJSONObject(j);

                        ScheduleItem currentSchedule = new ScheduleItem();

                        JSONObject currentDistrict = currentVariant.getJSONObject("district");
                        currentSchedule.setDistrictId(currentDistrict.getInt("id"));
                        currentSchedule.setDistrict(currentDistrict.getString("title"));

                        currentSchedule.setDate(headerDate);

                        // The timestamp is derived from the day string, so every row on the same
                        // day gets the same epoch-millisecond value, stored as text.
                        Date dateTime = DateUtil.parseDate(headerDate, "dd.MM.yyyy", Locale.getDefault());
                        currentSchedule.setTimestamp("" + dateTime.getTime());

                        JSONObject variantObj = currentVariant.getJSONObject("waste_type");
                        currentSchedule.setVariantId(variantObj.getInt("id"));
                        currentSchedule.setTitle(variantObj.getString("title"));

                        currentSchedule.setStreet(districtName);

                        schedules.add(currentSchedule);
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    protected void deliverSchedules(Void result) {
        // return parsed data to listener
        listener.onSchedulesLoaded(schedules);
    }
}
