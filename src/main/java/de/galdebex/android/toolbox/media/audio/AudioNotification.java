package de.galdebex.android.toolbox.media.audio;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import de.galdebex.android.toolbox.R;

/**
 * This is a wrapper for the Android notification builder.
 * Using it we have a simple builder to display a notification for playing audiostreams.
 *
 * This class can be used:
 *      AudioNotification.getInstance().setActivity(this).setTitle(‚Audiostream‘).setContent(‚The cool podcast‘).setIcon(R.drawable.ic_podcast).show();
 *
 * To call AudioPlayer using the Notification a background service is needed which will be called to handle the streaming controllers:
 *
 * @see AudioPlayer
 */
public class AudioNotification {

    /**
     * The notificationId is needed to remove the notification later (may be more than one...)
     */
    public static int notificationId = 13374488;

    /**
     * Static self-reference (singleton)
     */
    private static AudioNotification instance;

    /**
     * Used for debugging and printing out errors.
     */
    private static String LOG_TAG = "AudioNotification";

    /**
     * The reference to the current activity.
     * This is needed to set a valid intent while creating the notification that is used if the user click on it.
     */
    private Activity activity;

    /**
     * String, used as the title of the notification.
     */
    private String title = null;

    /**
     * String, used as the content of the notification.
     */
    private String content = null;

    /**
     * Integer, representing the resource-id of the icon.
     */
    private int icon = -1;

    /**
     * Boolean, indicates if the notification should be dismissible or not.
     */
    private boolean dismissible = false;

    /**
     * Indicates if a play-control should be shown or not.
     */
    private boolean showPlay = false;

    /**
     * The name of the action of the play-control
     */
    private String playLabel = "";

    /**
     * Indicates if a pause-control should be shown or not.
     */
    private boolean showPause = false;

    /**
     * The name of the action of the pause-control
     */
    private String pauseLabel = "";

    /**
     * Indicates if a stop-control should be shown or not.
     */
    private boolean showStop = false;

    /**
     * The name of the action of the stop-control
     */
    private String stopLabel = "";


    /**
     * Indicates if a previous-control should be shown or not.
     */
    private boolean showPrevious = false;

    /**
     * The name of the action of the previous-control
     */
    private String previousLabel = "";

    /**
     * Indicates if a next-control should be shown or not.
     */
    private boolean showNext = false;

    /**
     * The name of the action of the next-control
     */
    private String nextLabel = "";

    /**
     * Lazily created singleton, not thread safe; callers are expected on the main thread.
     */
    public static AudioNotification getInstance() {
        if (instance == null) {
            instance = new AudioNotification();
        }

        return instance;
    }

    public AudioNotification setActivity(Activity currentActivity) {
        this.activity = currentActivity;
        return this;
    }

    /**
     * Try to display the notification, using the given parameters.
     *
     * @return boolean, true if it could be shown
     */
    public boolean show() {
        // Activity, title, content and icon must all be set; show() never fills in defaults.
        if (!this.canShow()) {
            Log.e(LOG_TAG, "Cant display the AudioNotification");
            return false;
        }

        /*
         * Use the notification manger to show the notification
         */
        NotificationManager mNotifyMgr = (NotificationManager) this.activity.getSystemService(Activity.NOTIFICATION_SERVICE);

        /*
         * Build the notification using the given parameters.
         */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.activity)
                .setSmallIcon(this.icon)
                .setContentTitle(title)
                .setContentText(this.content);

        // Builder flag for a not-dismissible notification.
        if (!this.dismissible) {
            /*
             * If the notification is not dismissible, set the builder flag for that.
             */
            mBuilder.setOngoing(true);
        }

        /*
         * On click on the activity, create an intent to send the user back to the current activity
         */
        Intent resultIntent = new Intent(this.activity, this.activity.getClass());
        // MAIN plus LAUNCHER makes a tap bring the existing task to the front instead of stacking
        // a new copy of the activity.
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        /*
         * Create a PendingIntent that uses the resultIntent (opens the current activity).
         */
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.activity, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);


        /**
         * Add the actions to control the playback (if needed)
         */

        if(this.showPrevious) {
            // These intents carry only an action and the app's package, so they reach
            // AudioPlayerService only if it declares a matching intent filter.
            Intent previousIntent = new Intent(AudioPlayerService.ACTION_PREV).setPackage(activity.getPackageName());
            // Request code 0 for every control is fine because each intent has a different action,
            // so each PendingIntent stays distinct.
            PendingIntent ppreviousIntent = PendingIntent.getService(activity, 0, previousIntent, 0);
            mBuilder.addAction(R.drawable.ic_skip_previous_white_18dp, previousLabel, ppreviousIntent);
        }

        if(this.showPlay) {
            Intent playIntent = new Intent(AudioPlayerService.ACTION_PLAY).setPackage(activity.getPackageName());
            PendingIntent pplayIntent = PendingIntent.getService(activity, 0, playIntent, 0);
            mBuilder.addAction(R.drawable.ic_play_arrow_white_18dp, playLabel, pplayIntent);
        }

        if(this.showPause) {
            Intent pauseIntent = new Intent(AudioPlayerService.ACTION_PAUSE).setPackage(activity.getPackageName());
            PendingIntent ppauseIntent = PendingIntent.getService(activity, 0, pauseIntent, 0);
            mBuilder.addAction(R.drawable.ic_pause_white_18dp, pauseLabel, ppauseIntent);
        }

        if(this.showStop) {
            Intent stopIntent = new Intent(AudioPlayerService.ACTION_STOP).setPackage(activity.getPackageName());
            PendingIntent pstopIntent = PendingIntent.getService(activity, 0, stopIntent, 0);
            mBuilder.addAction(R.drawable.ic_stop_white_18dp, stopLabel, pstopIntent);
        }

        if(this.showNext) {
            Intent nextIntent = new Intent(AudioPlayerService.ACTION_NEXT).setPackage(activity.getPackageName());
            PendingIntent pnextIntent = PendingIntent.getService(activity, 0, nextIntent, 0);
            mBuilder.addAction(R.drawable.ic_skip_next_white_18dp, nextLabel, pnextIntent);
        }

        /**
         * Add a listener to the dismiss of the notification
         */
        Intent stopIntent = new Intent(AudioPlayerService.ACTION_STOP).setPackage(activity.getPackageName());
        // Delete intent: swiping the notification away stops playback, and reuses the same
        // PendingIntent as the stop button.
        PendingIntent pstopIntent = PendingIntent.getService(activity, 0, stopIntent, 0);
        mBuilder.setDeleteIntent(pstopIntent);

        /*
         * After all customizations are done, show the notification (and set the notification id).
         */
        mNotifyMgr.notify(notificationId, mBuilder.build());

        return true;
    }

    /**
     * Simple method to hide the notification.
     *
     * @return boolean, true if it could be hidden.
     */
    public boolean hide(){
        // Without the activity given to show(), no NotificationManager can be looked up.
        if(this.activity == null)
            return false;

        NotificationManager mNotifyMgr = (NotificationManager) this.activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notificationId);

        return true;
    }

    /**
     * Helper to check if all required params are set.
     *
     * @return - true or false, depending on the params.
     */
    private boolean canShow() {
        if (this.activity == null) {
            Log.e(LOG_TAG, "Notification failed: activity is needed, but was null");
            return false;
        } else if (this.title == null) {
            Log.e(LOG_TAG, "Notification failed: notificationTitle is needed, but was null");
            return false;
        } else if (this.content == null) {
            Log.e(LOG_TAG, "Notification failed: notificationContent is needed, but was null");
            return false;
        } else if (this.icon == -1) {
            // -1 is the "not set" marker from the field default.
            Log.e(LOG_TAG, "Notification failed: notificationIcon is needed, but was -1");
            return false;
        }
        return true;
    }

    public AudioNotification setTitle(String notificationTitle) {
        this.title = notificationTitle;
        return this;
    }

    public AudioNotification setContent(String notificationContent) {
        this.content = notificationContent;
        return this;
    }

    public AudioNotification setIcon(int notificationIcon) {
        this.icon = notificationIcon;
        return this;
    }

    public AudioNotification setDismissible(boolean isDismissible) {
        this.dismissible = isDismissible;
        return this;
    }

    public AudioNotification setShowPlay(boolean show, String label) {
        this.showPlay = show;
        this.playLabel = label;
        return this;
    }

    public AudioNotification setShowPause(boolean show, String label) {
        this.showPause = show;
        this.pauseLabel = label;
        return this;
    }

    public AudioNotification setShowStop(boolean show, String label) {
        this.showStop = show;
        this.stopLabel = label;
        return this;
    }

    public AudioNotification setShowPrevious(boolean show, String label) {
        this.showPrevious = show;
        this.previousLabel = label;
        return this;
    }

    public AudioNotification setShowNext(boolean show, String label) {
        this.showNext = show;
        this.nextLabel = label;
        return this;
    }

}
