package de.galdebex.android.toolbox.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * This AudioPlayer is a small wrapper for the Android {@link android.media.MediaPlayer}.
 * It also handels the AudioFocus and can push an AudioNotification.
 *
 * The class is a singleton.
 *
 * Usage:
 *      AudioPlayer.getInstance().initAudioFocus(this).setSource(PLAYBACK_URL).setListener(this).setNotification(new AudioNotification().setActivity(this)).play();
 *
 * @see AudioFocusListener
 * @see AudioNotification
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static AudioPlayer instance;
    private AudioFocusListener focusListener;

    /**
     * The MediaPlayer instance - to play the audiostream.
     */
    public MediaPlayer player;

    public PlaybackListener listener = null;

    /**
     * The actual source.
     */
    private String source;

    private AudioNotification notification;

    private boolean active = false;

    /**
     * Set once the current player is prepared; start() is invalid while it is still buffering.
     */
    private boolean prepared = false;

    /**
     * Lazily created singleton shared by the service, focus listener and UI; not thread safe.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }

        return instance;
    }

    /**
     * Create a new AudioFocusListener
     *
     * @param context Context
     * @return this
     */
    public AudioPlayer initAudioFocus(Context context){
        // The first context given wins; later calls keep the existing listener.
        if(this.focusListener == null){
            this.focusListener = new AudioFocusListener(context);
        }

        return this;
    }

    /**
     * Simple setter for the listener.
     *
     * @param listener
     * @return this
     */
    public AudioPlayer setListener(PlaybackListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Simple setter for the source.
     *
     * @param source
     * @return this
     */
    public AudioPlayer setSource(String source) {
        this.source = source;

        return this;
    }

    /**
     * Simple setter for the notification - dont attach it to the current playback.
     *
     * @param notification
     * @return this
     */
    public AudioPlayer setNotification(AudioNotification notification) {
        this.notification = notification;

        return this;
    }

    /**
     * Simple switcher for the notification - attach it to the player (so attach if its needed).
     *
     * @param notification
     * @return this
     */
    public AudioPlayer attachNotification(AudioNotification notification) {
        // Unlike setNotification, this shows it at once if non-null.
        this.notification = notification;

        if(this.notification != null){
            this.notification.show();
        }

        return this;
    }

    /**
     * This method is called from outside (like the interface or from the AudioPlayerService.
     * The actual source is needed to call this method.
     *
     * @return true if the preparation of the playback could be started
     */
    public boolean play() {
        // Each play() releases the old player and builds a new one, so calling it again restarts
        // from the current source.
        if (this.player != null) {
            this.player.release();
        }

        /**
         * Create a new MediaPlayer...
         * Register all listeners.
         * Always play this stremas using STREAM_MUSIC.
         */
        this.player = new MediaPlayer();

        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this);

        /*
         * Mark that the player is active
         */
        this.active = true;
        this.prepared = false;

        try {
            /*
             * Try to set the URL and prepare the playback using the MediaPlayer.
             */
            this.player.setDataSource(this.source);
            // Asynchronous: playback and focus request happen later in onPrepared, not in this
            // call.
            this.player.prepareAsync();

            /*
             * Listen to the event that the playback is started.
             */
            this.listener.onPlaying();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * On prepared means: the playback is buffered and ready to go.
     * On this event, we can start the playback and start the notification (inform the user).
     */
    @Override
    public void onPrepared(MediaPlayer mpo) {
        this.prepared = true;

        /*
         * Before playback, we need to request the audiofocus
         */
        this.requestFocus();

        /*
         * And finally start the playback.
         */
        this.player.start();

        if (this.notification != null) {
            this.notification.show();
        }
        /*
         * Listener
         */
        this.listener.onPrepared();
    }

    /**
     * Try to pause the audio (if it is playing.
     */
    public void pause() {
        // pause() and resume() inform the listener even when the player state did not change.
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
        this.listener.onPaused();
    }

    /**
     * Try to resume the audio (if it is not playing.
     */
    public void resume() {
        if (this.player != null && this.prepared && !this.player.isPlaying()) {
            this.player.start();
        }
        this.listener.onResumed();
    }

    /**
     * This could be called by the AudioPlayerService and has to be handled by the listener later.
     */
    public void previous() {
        this.listener.onPrevious();
    }

    /**
     * This could be called by the AudioPlayerService and has to be handled by the listener later.
     */
    public void next() {
        this.listener.onNext();
    }

    /**
     * Try to stop the playback.
     */
    public void stop() {
        // Falls back to the singleton so a stop from the service still hides the shown
        // notification.
        if(this.notification == null){
            this.notification = AudioNotification.getInstance();
        }

        this.notification.hide();

        /*
         * Mark that the player is now inactive
         */
        this.active = false;

        if (this.player != null) {
            // Stop before release; afterwards player is null so pause and resume become no-ops.
            this.player.stop();
            this.player.release();
            this.player = null;
        }

        // Unlike the other callbacks, this one is null-checked, since stop() can come from the
        // service or onDestroy with no listener set.
        if (this.listener != null) {
            this.listener.onStopped();
        }

        /**
         * Fire the event to tell the system (other audioapps) that the focus now can be abandoned.
         */
        this.abandonFocus();
    }

    /**
     * Try to get the AudioManager to manage the AudioFocus for this player.
     */
    public void requestFocus(){
        if(this.focusListener != null){
            this.focusListener.requestFocus();
        }
    }

    /**
     * Try to give the AudioFocus of this player back to the AudioManager.
     */
    public void abandonFocus(){
        if(this.focusListener != null){
            this.focusListener.abandonFocus();
        }
    }

    /**
     * Check if this AudioPlayer is in use.
     *
     * @return true if the player is active
     */
    public boolean isActive(){
        return active;
    }

    /*
     * Error from the audioplayer - log this and cleanup the context of the AudioPlayer.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("AudioModule", "Mediaplayer error code: " + what + "; Extra: " + extra);

        // The player is left unreleased here; the next play() or stop() releases it.
        this.active = false;

        this.abandonFocus();

        this.listener.onError();
        // Returning false makes MediaPlayer also call onCompletion, which hides the notification
        // and releases the player.
        return false;
    }

    /*
     * Completion: the playback is finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(this.notification == null){
            this.notification = AudioNotification.getInstance();
        }

        this.notification.hide();

        if (player != null){
            player.stop();
            player.release();
            player = null;
        }

        this.active = false;
        this.abandonFocus();

        this.listener.onStopped();
    }

    /**
     * Callbacks run on the thread that triggered them, the MediaPlayer callback thread or the
     * caller.
     */
    public interface PlaybackListener {
        public void onStopped();

        public void onPlaying();

        public void onPrepared();

        public void onError();

        public void onPaused();

        public void onResumed();

        public void onPrevious();

        public void onNext();
    }

    public String getSource(){
        return source;
    }

}
