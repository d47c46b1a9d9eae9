/*
 * Turns a JSON array of districts into DistrictItem objects on a background thread, then passes
 * the list to a listener on the main thread. Each array element must provide "title" and integer
 * "id"; the region given to the constructor is copied into every item. Elements that fail to parse
 * are skipped, so the delivered list can be shorter than the array or empty.
 */
package de.milerex.apps.zix0e9.modules.garbage.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.milerex.apps.zix0e9.modules.garbage.model.DistrictItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictLoadTask extends AsyncTask<String, Void, Void> {

    /**
     * Callback receiving the parsed list once the task finishes.
     */
    public interface OnDistrictsLoaded {
        void onLoaded(List<DistrictItem> districts);
    }

    private JSONArray districtArray;
    private List<DistrictItem> districts;

    private String region;

    /**
     * Must be assigned before the task finishes, since deliverResult calls it without a check.
     */
    public OnDistrictsLoaded listener = null;

    /**
     * The list starts empty and is filled only by doInBackground, so it must not be read before
     * onPostExecute.
     */
    public DistrictLoadTask(JSONArray districtArray, String region) {
        this.districts = new ArrayList<>();
        this.districtArray = districtArray;
        this.region = region;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Elements are visited in array order, so the resulting list keeps the server's order.
        for (int i = 0; i < this.districtArray.length(); i++) {

            try {
                // Get current json object
                JSONObject objDistrict = this.districtArray.getJSONObject(i);

                // Create object for holding data
                DistrictItem district = new DistrictItem();
                district.setName(objDistrict.getString("title"));
                district.setDistrictId(objDistrict.getInt("id"));
                district.setRegion(this.region);

                // add to list
                districts.add(district);

            } catch (JSONException e) {
                // A missing or mistyped key drops only this element; the loop continues with the
                // next one.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs on the main thread after doInBackground, so the listener can touch views.
        this.deliverResult(v);
    }

    protected void deliverResult(Void v) {
        // Passes the task's own list, not a copy.
        listener.onLoaded(districts);
    }
}
