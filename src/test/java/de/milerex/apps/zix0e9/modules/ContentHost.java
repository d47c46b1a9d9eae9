package de.milerex.apps.zix0e9.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.backend.Backend;

/** What the tests of the content modules share: held downloads, a dialer, a changed config, views. */
public final class ContentHost {

    private ContentHost() {
    }

    /**
     * Holds the backend's answers that come after the config's until the returned latch is counted
     * down (as a slow network would); the config is answered at once.
     */
    public static CountDownLatch holdAfterConfig(Backend backend) {
        // Only the timed await is overridden. It returns true at once, without waiting, until a
        // config request has been received.
        CountDownLatch latch = new CountDownLatch(1) {
            @Override
            public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
                return backend.received(TestHost.CONFIG).isEmpty() || super.await(timeout, unit);
            }
        };
        backend.hold = latch;
        return latch;
    }

    /** Starts the app and waits for the config. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        return activity;
    }

    /** A phone app on the device, as ExternalIntents looks for one before dialling. */
    public static void installDialer(MainActivity activity) {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
        // Robolectric's package manager resolves no activities by default. Without this entry the
        // dial intent finds no app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
    }

    /** Serves the app config with the key of one module (by uuid) set to the value. */
    public static void configWith(Backend backend, String uuid, String key, Object value) throws Exception {
        // It reads the file currently served, so repeated calls add up. If no tab has the uuid, an
        // unchanged copy is served.
        JSONObject config = new JSONObject(backend.read(backend.configFile));
        JSONArray tabs = config.getJSONArray("tabs");
        for (int i = 0; i < tabs.length(); i++) {
            if (tabs.getJSONObject(i).getString("uuid").equals(uuid)) {
                tabs.getJSONObject(i).put(key, value);
            }
        }
        Path changed = Files.createTempFile("config", ".json");
        Files.write(changed, config.toString().getBytes(StandardCharsets.UTF_8));
        // The backend serves the new file only to config requests that come after this.
        backend.configFile = changed.toString();
    }

    /** The visible views of the type in the window, in order. */
    public static <T extends View> List<T> views(MainActivity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    /** The visible views of the type in the view, in order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A hidden view is skipped along with all its children, even visible ones. Parents come
        // before their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
