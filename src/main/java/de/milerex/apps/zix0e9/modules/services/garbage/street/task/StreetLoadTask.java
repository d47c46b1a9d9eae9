package de.milerex.apps.zix0e9.modules.services.garbage.street.task;

import android.os.AsyncTask;

import de.milerex.apps.zix0e9.modules.services.garbage.street.model.Street;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: doInBackground and onPostExecute only cast and forward to the typed methods
 * below.
 */
public class StreetLoadTask extends AsyncTask {

    private JSONArray json;
    private List<Street> streets = new ArrayList<>();
    private String moduleId;
    /**
     * Must be set before execute; deliverResult calls it without a null check.
     */
    public Callback listener = null;

    /**
     * Public constructor
     * @param json
     */
    public StreetLoadTask(JSONArray json, String moduleId) {
        this.json = json;
        // The value stored here is the module id passed by the fragment and ends up in each Street
        // as its module id.
        this.moduleId = moduleId;
    }

    /**
     * Parses the street JSON on a background thread. Called from
     * {@link #doInBackground} with the parameters passed to {@link #execute}.
     *
     * @param params The parameters of the task.
     * @return always null
     */
    protected Void parseStreets(String... params) {
        JSONObject object;

        // An element missing a title or district, or a non-numeric district id, is skipped; the
        // rest are still parsed.
        for (int i = 0; i < json.length(); i++) {
            try {
                object = json.getJSONObject(i);

                Street street = new Street();
                street.setTitle(object.getString("title"));

                JSONObject objectDistrict = object.getJSONObject("district");
                street.setDistrictTitle(objectDistrict.getString("title"));
                street.setDistrictId(objectDistrict.getInt("id"));

                // Every street of one task gets the same id.
                street.setModuleId(this.moduleId);

                streets.add(street);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * <p>Runs on the UI thread after {@link #parseStreets}. The specified result is the value returned
     * by {@link #parseStreets}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #parseStreets}.
     * @see #onCancelled(Object)
     */
    protected void deliverResult(Void result) {
        // Send event to fragment with list of streets
        this.listener.onStreetsLoaded(this.streets);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return parseStreets((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
       deliverResult((Void) o);
    }

    public interface Callback {
        public void onStreetsLoaded(List<Street> streets);
    }
}
