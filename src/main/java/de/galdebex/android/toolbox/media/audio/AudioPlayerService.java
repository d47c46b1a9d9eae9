/*
 * Receives start commands whose action strings come from the notification's pending intents and
 * forwards each one to the AudioPlayer singleton. The service keeps no playback state of its own.
 * Removing the task or destroying the service stops playback.
 */
package de.galdebex.android.toolbox.media.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * The AudioPlayerService is a simple Service to let the AudioPlayer run in Background.
 * It is called by the AudioNotification.
 *
 * @see AudioNotification
 * @see AudioPlayer
 */
public class AudioPlayerService extends Service {

    /*
     * Constants represents the actions for the notification
     */
    public static final String ACTION_PLAY = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_PLAY";
    public static final String ACTION_PAUSE = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_PAUSE";
    public static final String ACTION_RESUME = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_RESUME";
    public static final String ACTION_STOP = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_STOP";
    public static final String ACTION_PREV = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_PREV";
    public static final String ACTION_NEXT = "de.galdebex.android.toolbox.media.audio.AudioPlayerService.ACTION_NEXT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which does nothing
        // here.
        if(intent != null) {
            String action = intent.getAction();
            // A null or empty action is ignored, and unknown actions fall through every branch.
            if(!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PLAY)) {
                    AudioPlayer.getInstance().play();
                } else if (action.equals(ACTION_PAUSE)) {
                    AudioPlayer.getInstance().pause();
                } else if (action.equals(ACTION_RESUME)) {
                    AudioPlayer.getInstance().resume();
                } else if (action.equals(ACTION_STOP)) {
                    AudioPlayer.getInstance().stop();
                } else if (action.equals(ACTION_PREV)) {
                    AudioPlayer.getInstance().previous();
                } else if (action.equals(ACTION_NEXT)) {
                    AudioPlayer.getInstance().next();
                }
            }
        }
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopSelf leads to onDestroy, which calls stop again. The player is already null by then,
        // so that second call only hides the notification, notifies the listener and abandons
        // focus.
        AudioPlayer.getInstance().stop();
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is reached only through start commands.
        return null;
    }

}
