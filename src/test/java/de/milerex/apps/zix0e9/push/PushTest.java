/*
 * Checks push registration and push messages against the backend's pushRegistrations map, keyed by
 * the test device id. The first test expects the registration to carry the token that InstanceID
 * hands out for the sender "284711" and no tags, and then the added tag after the next load. The
 * second expects the Firebase app's sender "4711" to be used for the token instead. The third
 * delivers a GCMReceiver message and follows the notification's tap intent into the news detail of
 * its item.
 */
package de.milerex.apps.zix0e9.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import de.galdebex.android.lunamas.push.GCMReceiver;
import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.news.fragment.NewsDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push: registration with token and tags, and a message that opens its module. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithBackend {

    /**
     * Null until the app has registered; the read synchronizes on the map itself.
     */
    private JSONObject registration() {
        synchronized (backend.pushRegistrations) {
            return backend.pushRegistrations.get("5C3F1A2B-9D8E-7F60-0000-000000000000");
        }
    }

    @Test
    public void afterTheConfigTheTokenAndTheTagsAreRegisteredAndAChangedTagOnTheNextLoad() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.waitFor(() -> registration() != null));
        // InstanceID keeps one token per sender and scope in preferences, so asking again returns
        // the token the app registered.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("284711", "GCM", null);
        assertEquals(token, registration().getString("token"));
        assertEquals(0, registration().getJSONArray("tags").length());

        TitanApp.getInstance().getPushManager().addTag("abfall");
        // Resetting the session timestamp to 0 makes the next resume count as a new load, which
        // sends the registration again with the new tag.
        TitanApp.getInstance().getSessionState().setTimestamp(0);
        controller.pause().resume();

        // The test waits, because the new tags arrive only after the resume's load.
        assertTrue(TestHost.waitFor(() -> registration().optJSONArray("tags").length() == 1));
        assertEquals("abfall", registration().getJSONArray("tags").getString(0));
    }

    @Test
    public void withAFirebaseAppItsInstanceIdHandsOutTheToken() throws Exception {
        // The sender "4711" of this Firebase app must replace the default "284711"; the finally
        // block deletes the app so other tests run without it.
        FirebaseApp firebase = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions("4711"));
        try {
            TestHost.launch();
            assertTrue(TestHost.waitFor(() -> registration() != null));
            assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("4711", "GCM", null),
                    registration().getString("token"));
        } finally {
            firebase.delete();
        }
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensItsModuleAndNewsItem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Termine")));

        // The GcmListenerService stub takes the sender from the extra "from" and passes the other
        // extras as the message.
        Intent message = new Intent().putExtra("from", "284711").putExtra("title", "Baustelle")
                .putExtra("message", "Die Hauptstraße ist gesperrt.")
                .putExtra("payload", "{\"uuid\":\"module-news\",\"item\":\"news-baustelle\"}");
        // Starting the service delivers the message at once, so the notification can be read right
        // after.
        Robolectric.buildService(GCMReceiver.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        Bundle extras = notification.extras;
        assertEquals("Baustelle", extras.getString(Notification.EXTRA_TITLE));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("module-news", tapped.getStringExtra("moduleUuid"));
        // Tapping "Termine" first moves away from the news module, so only the tap intent can
        // bring it back.
        TestHost.tap(activity, "Termine");

        // The tap intent is delivered as a new intent between pause and resume, as for an activity
        // already running.
        controller.pause().newIntent(tapped).resume();

        assertTrue(TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsDetailFragment));
        assertTrue(TestHost.texts(activity).contains("Baustelle in der Hauptstraße"));
    }
}
