/*
 * Builds the request that unsubscribes one reminder, taking district id, variant id and id from
 * the given ReminderItem. Besides the parameters it carries list state for undoing a removal
 * already shown on screen: the item, its adapter position, the item just before it, and a flag
 * holding the adapter's removal result. ReminderViewHolder sets previous and changed before
 * queuing the request, and its overridden failure callbacks read them to put rows back.
 */
package de.milerex.apps.titan.modules.garbage.api;

import android.util.Log;

import de.milerex.apps.titan.modules.garbage.model.ReminderItem;
import de.milerex.apps.zix0e9.TitanApp;
import de.galdebex.android.lunamas.api.ApiCall;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveReminderRequest extends ApiCall {

    private static String TAG = "GarbageReminderAdd";
    private String path = "/api/v1.0/mobile/appadmin/garbage/RemoveReminder.json";

    private TitanApp app;
    private JSONObject params;
    private ReminderItem reminder;
    /**
     * Adapter index of the reminder, taken before it leaves the list; failure handlers reinsert
     * the reminder at this index.
     */
    private int position;
    /**
     * Holds what the adapter's removeItem returned; when true, failure handlers also reinsert
     * previous at position - 1.
     */
    private boolean changed;
    /**
     * The item at position - 1 when the request was queued; it is only used when changed is true.
     */
    private ReminderItem previous;

    public RemoveReminderRequest(TitanApp app, ReminderItem reminder, int position) {
        this.app = app;
        this.reminder = reminder;
        this.position = position;

        params = new JSONObject();
        try {
            params.put("district_id", reminder.getDistrictId());
            params.put("variant_id", reminder.getVariantId());
            params.put("id", reminder.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getRoute() {
        return path;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    @Override
    public void onSuccess(Responses.SuccessResponse response) {
        Log.d(TAG, "");
    }

    @Override
    public void onServerError(Responses.ServerErrorResponse response) {
        Log.d(TAG, "");
    }

    @Override
    public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
        Log.d(TAG, "");
    }

    public ReminderItem getReminder() {
        return this.reminder;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public ReminderItem getPrevious() {
        return previous;
    }

    public void setPrevious(ReminderItem previous) {
        this.previous = previous;
    }
}
