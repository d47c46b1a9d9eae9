package de.galdebex.android.toolbox.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * The AudioFocusListener is managing the handling for the AudioFocus:
 *
 * Decline the focus for other audio applications or get back from them.
 *
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Reference to the AudioManager.
     */
    private AudioManager audioManager;

    /**
     * Holds the system AudioManager used for every request and abandon from this listener.
     */
    public AudioFocusListener(Context context){
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Helper to request the focus (call the system).
     *
     * @return boolean, true if the focus was granted
     */
    public boolean requestFocus(){
        // Asks for lasting focus on STREAM_MUSIC, the same stream AudioPlayer plays on; any result
        // other than granted returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    /**
     * Helper to abandon the AudioFocus (call the system).
     *
     * @return boolean, true if the focus could be abandoned
     */
    public boolean abandonFocus(){
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Reacting on a change in the focus.
     *
     * @param focusChange int, see the constants of the AudioManager
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full gain and the two non-duck losses change playback; the other codes are just
        // logged.
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus regained: resume playback
                Log.i("Toolbox AudioFocus","AUDIOFOCUS_GAIN");
                // resume() also fires on the first gain, which starts a paused or prepared player
                // even if the user paused it.
                AudioPlayer.getInstance().resume();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus: pause playback
                Log.e("Toolbox AudioFocus", "AUDIOFOCUS_LOSS");
                // Lasting loss pauses rather than stops, so the player stays alive for a later
                // gain.
                AudioPlayer.getInstance().pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                Log.e("Toolbox AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT");
                AudioPlayer.getInstance().pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                Log.e("Toolbox AudioFocus", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Ducking is allowed but not done: playback keeps its full volume.
                break;

            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.e("Toolbox AudioFocus", "AUDIOFOCUS_REQUEST_FAILED");
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i("Toolbox AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT");
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i("Toolbox AudioFocus", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
        }
    }
 }
