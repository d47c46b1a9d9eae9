/*
 * Shows one reminder as a list row and, on tap, asks for confirmation before unsubscribing it. On
 * confirm it removes the row from the GarbageAdapter at once, records where the row was and which
 * item came before it, and queues a RemoveReminderRequest. Success stores the server's new
 * reminder array in the disk cache under a key built from the reminder. A server error or
 * connection failure reinserts the rows so the list shows them again. bind must run before a
 * click, because onClick reads the reminder and adapter that bind sets.
 */
package de.milerex.apps.titan.modules.garbage.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.milerex.apps.zix0e9.modules.garbage.adapter2.GarbageAdapter;
import de.milerex.apps.titan.modules.garbage.api.RemoveReminderRequest;
import de.milerex.apps.titan.modules.garbage.model.ReminderItem;
import de.milerex.apps.titan.R;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.uielements.ApptitanTextView;
import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.lunamas.response.Responses;

import org.json.JSONArray;
import org.json.JSONException;

public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The app instance supplies the main activity for dialogs, plus strings, the request queue and
     * the disk cache.
     */
    private TitanApp app = TitanApp.getInstance();

    /**
     * Prefix of the disk-cache key, to which reminder id and district id are appended; for
     * example, reminder id a1 in district 7 gives garbage_district_reminder_a1_7.
     */
    private static String DISTRICT_REMINDER_KEY = "garbage_district_reminder";

    private ReminderItem reminder;
    private ApptitanTextView titleView;

    private GarbageAdapter adapter;

    public ReminderViewHolder(LinearLayout item) {
        super(item);
        this.titleView = (ApptitanTextView) item.findViewById(R.id.item_garbage_reminder_waste_title);

        item.setOnClickListener(this);
    }

    /**
     * Holders are recycled, so each bind overwrites reminder and adapter; a click always acts on
     * the item bound last.
     */
    public void bind(ReminderItem  reminder, GarbageAdapter adapter) {
        this.reminder = reminder;

        this.adapter = adapter;

        this.titleView.setString(reminder.getTitle());
    }

    @Override
    public void onClick(View v) {
        // The dialog uses the main activity as its context, and setCancelable(false) means only
        // the two buttons close it.
        new AlertDialog.Builder(app.getMainActivity())
                .setTitle(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_title)
                .setMessage(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.service_garbage_district_schedule_confirm_unsubscribe_dialog_positiv_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // indexOfItem runs before removeItem, so the stored position is the row's
                        // place while it is still in the list.
                        RemoveReminderRequest request = new RemoveReminderRequest(app, reminder, adapter.indexOfItem(reminder)) {

                            @Override
                            public void onSuccess(Responses.SuccessResponse response) {
                                if (app.getMainActivity().isPaused()) {
                                    return;
                                }
                                try {
                                    // The reply's data.reminder array replaces the cached list,
                                    // keyed by prefix, reminder id and district id, so later reads of
                                    // that key see the server's list after removal.
                                    JSONArray jsonArray = response.getJson().getJSONObject("data").getJSONArray("reminder");

                                    /** cache new reminder json **/
                                    DiskCache.getInstance(app.getLunamas(), app).store(DISTRICT_REMINDER_KEY + "_" + reminder.getId() + "_" + reminder.getDistrictId(), "json", jsonArray.toString().getBytes());

                                    Toast.makeText(app, app.getString(R.string.service_garbage_district_schedule_success_unsubscribed_toast_title), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onServerError(Responses.ServerErrorResponse response) {
                                // Returning here while paused also skips reinsertion, so the
                                // removed rows stay out of the list.
                                if (app.getMainActivity().isPaused()) {
                                    return;
                                }

                                // previous goes back first, at position - 1, so that when the
                                // reminder is inserted next, position again points just after it.
                                if (this.getChanged()) {
                                    adapter.insertItem(this.getPrevious(), this.getPosition() - 1);
                                }

                                // The item is put back where it was, after its section header when
                                // removeItem took that too.
                                adapter.insertItem(reminder, this.getPosition());
                                Toast.makeText(app, app.getString(R.string.general_error) + " " + app.getString(R.string.general_error_try_later), Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onConnectionFailure(Responses.ConnectionFailureResponse response) {
                                if (app.getMainActivity().isPaused()) {
                                    return;
                                }
                                if (this.getChanged()) {
                                    // This uses the same restore order as onServerError; for
                                    // example, a reminder at 4 whose header at 3 was removed gets
                                    // the header back at 3, then itself at 4.
                                    int index = this.getPosition() - 1;
                                    adapter.insertItem(this.getPrevious(), index);
                                }

                                adapter.insertItem(this.getReminder(), this.getPosition());

                                Toast.makeText(app, app.getString(R.string.general_error) + " " + app.getString(R.string.general_error_try_later), Toast.LENGTH_SHORT).show();

                            }
                        };

                        // previous is read before removeItem shifts the indices, and both values
                        // are set before the request is queued, so every callback sees them.
                        request.setPrevious(adapter.getItem(request.getPosition()-1));
                        request.setChanged(adapter.removeItem(reminder));

                        // Once queued, the request's callbacks above decide whether the removal
                        // stays or is undone.
                        app.getLunamas().getRequestQueue().add(request);
                    }
                })
                .setNegativeButton(R.string.alert_abort, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves the list, the cache and the server untouched.
                        dialog.cancel();
                    }
                }).show();
    }
}
