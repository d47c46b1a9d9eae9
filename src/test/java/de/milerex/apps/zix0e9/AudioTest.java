/*
 * Runs the audio module inside MainActivity against the test backend. A cached list shows first
 * while the backend holds its answer, and the downloaded list then replaces it. A tap on a row
 * starts playback through the shared AudioPlayer, unless the row has no address or the device is
 * offline; the row's icon text switches between the PLAY and PAUSE texts. The test then drives
 * AudioPlayerService with resume and stop intents and changes audio focus through the last
 * requested listener. It checks the notification's text and content intent, and that stopping
 * releases the player and removes the notification.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galdebex.android.toolbox.media.audio.AudioNotification;
import de.galdebex.android.toolbox.media.audio.AudioPlayer;
import de.galdebex.android.toolbox.media.audio.AudioPlayerService;
import de.milerex.apps.zix0e9.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio module: its list, cached then downloaded, and playing an item with focus and notification. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends WithBackend {

    /**
     * Texts of the play/pause icon view, compared exactly as they stand.
     */
    private static final String PLAY = "\uf04b";
    private static final String PAUSE = "\uf04c";

    /** The view with the id in the list row showing the title. */
    static View inRow(Activity activity, String title, int id) {
        // Starts at the first view showing the title and walks up its parents until one contains a
        // view with the id. Returns null when the title is not shown or no ancestor has the id.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View row = found.isEmpty() ? null : found.get(0); row != null; row = (View) row.getParent()) {
            if (row.findViewById(id) != null) {
                return row.findViewById(id);
            }
        }
        return null;
    }

    private static String icon(Activity activity, String title) {
        return ((TextView) inRow(activity, title, R.id.audio_icon_play_pause)).getText().toString();
    }

    @Test
    public void theListShowsTheCachedThenTheDownloadedItemsAndATapPlaysOneUntilTheNotificationStopsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Preloads the cache with two items: one whose url the backend expands to a file it
        // serves, and one without a url.
        TestHost.cache("module-audio", backend.expand("[{\"id\": 1, \"title\": \"Begr\\u00fc\\u00dfung\", \"url\": \"${file:audio-begruessung}\"}, {\"id\": 2, \"title\": \"Ohne Adresse\"}]"));
        String url = backend.fileUrl("audio-rundgang");
        // Registers the downloaded item's url with the media shadow as 60000 ms long and 500 ms to
        // prepare, which is why the test later idles for 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
        MainActivity activity = TestHost.launch();

        // The backend holds its answers until this latch is counted down, so only the cached list
        // can show in the meantime.
        backend.hold = new CountDownLatch(1);
        TestHost.openFromMore(activity, "Audio");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Begrüßung")));
        assertFalse(TestHost.texts(activity).contains("Rundgang durch die Altstadt"));
        // a row without an address has nothing to play
        assertTrue(TestHost.tap(activity, "Ohne Adresse"));
        assertEquals(PLAY, icon(activity, "Ohne Adresse"));
        backend.hold.countDown();
        RecyclerView rows = activity.findViewById(R.id.audio_module_list_view);
        // Four adapter items once the download is shown, counting the cover at the top.
        assertTrue(TestHost.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        // the cover of the first item heads the list: the rows are below it
        rows.scrollToPosition(3);
        // the download: an item without a title shows the fallback title
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Unbenannter Titel")));
        assertEquals(PLAY, icon(activity, "Rundgang durch die Altstadt"));

        // offline a tap says so and the row does not show as playing
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the module treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(TestHost.tap(activity, "Rundgang durch die Altstadt"));
        assertEquals("Keine Verbindung", ShadowToast.getTextOfLatestToast());
        assertEquals(PLAY, icon(activity, "Rundgang durch die Altstadt"));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        assertTrue(TestHost.tap(activity, "Rundgang durch die Altstadt"));
        assertEquals(PAUSE, icon(activity, "Rundgang durch die Altstadt"));
        // Only one row shows as playing at a time.
        assertEquals(PLAY, icon(activity, "Begrüßung"));
        AudioPlayer player = AudioPlayer.getInstance();
        assertEquals(url, player.getSource());
        // a resume from the notification while the stream still buffers leaves the start to it
        shadowOf(player.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The resume arrives while the 500 ms preparation is still running.
        Robolectric.buildService(AudioPlayerService.class, new Intent(AudioPlayerService.ACTION_RESUME)).create().startCommand(0, 1);
        // Idling past the preparation delay lets the player finish preparing and start playing on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.player.isPlaying());
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The listener of the last focus request is the player's; calling it simulates focus
        // changes from the system.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up under the notification id the player posts with.
        Notification shown = shadowOf(notifications).getNotification(AudioNotification.notificationId);
        assertEquals("Spiele: Rundgang durch die Altstadt", shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a call takes the audio focus for a while: the player pauses, then resumes
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.player.isPlaying());

        // swiping the notification away: the system starts the service with its stop intent
        PendingIntent delete = shown.deleteIntent;
        // Sending the delete intent is what the system does when the notification is swiped away.
        delete.send();
        // The intent the pending intent started; it must carry the stop action and resolve to a
        // declared service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.ACTION_STOP, started.getAction());
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // Delivered to a newly built service instance, because Robolectric only records started
        // services and does not run them.
        Robolectric.buildService(AudioPlayerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(player.isActive());
        // Stopping releases the media player and clears the field.
        assertNull(player.player);
        assertEquals(PLAY, icon(activity, "Rundgang durch die Altstadt"));
        assertNull(shadowOf(notifications).getNotification(AudioNotification.notificationId));
    }
}
