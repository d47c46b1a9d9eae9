package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import de.galdebex.android.lunamas.util.DiskCache;
import de.galdebex.android.toolbox.media.audio.AudioNotification;
import de.galdebex.android.toolbox.media.audio.AudioPlayer;
import de.milerex.apps.zix0e9.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/**
 * The host's part in tests: the device id a device has, the backend stand-in at the address of the
 * app's server setting, and waiting for the main thread while the backend answers.
 */
public final class TestHost {

    /** The route of the app config. */
    public static final String CONFIG = "/api/v1.0/mobile/apptitan/app/Default.json";

    /** Every URL the image pipeline asked for, in order. */
    public static final List<String> imageRequests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only static helpers; never instantiated.
     */
    private TestHost() {
    }

    public static Backend startBackend() throws Exception {
        // each test is a new app process: no disk cache, FileProvider roots, audio player or
        // audio notification of an earlier one
        DiskCache.instance = null;
        // FileProvider keeps its roots in a static map, which is emptied here.
        forget(FileProvider.class, "sCache");
        forget(AudioPlayer.class, "instance");
        forget(AudioNotification.class, "instance");
        // a device's Fresco has its native libraries; the JVM has none of them, so images are
        // decoded in Java here (they show in tests run with native graphics); and the host has no
        // network but the loopback address, so a URL of an outside service is only recorded
        imageRequests.clear();
        // Shut down first, so this test's pipeline and its recording fetcher take effect.
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setNetworkFetcher(new HttpUrlConnectionNetworkFetcher() {
                    @Override
                    public void fetch(HttpUrlConnectionNetworkFetchState state, NetworkFetcher.Callback callback) {
                        imageRequests.add(state.getUri().toString());
                        // Only loopback URLs are fetched; any other request fails at once.
                        if ("127.0.0.1".equals(state.getUri().getHost())) {
                            super.fetch(state, callback);
                        } else {
                            callback.onFailure(new IOException("no network on the host: " + state.getUri().getHost()));
                        }
                    }
                })
                .experiment().setNativeCodeDisabled(true).build());
        // A fixed ANDROID_ID, so the app sees the same device id in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5c3f1a2b9d8e7f60");
        // The port comes from the app's server URL setting; Uri.getPort gives -1 when the URL
        // names none.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.lunamas_server_url)).getPort();
        return new Backend(Paths.get("stubs/backend/data"), port).start();
    }

    /**
     * Resets a static field by reflection. A map is emptied in place, so its owner still finds
     * one; any other field is set to null.
     */
    private static void forget(Class<?> owner, String field) throws ReflectiveOperationException {
        Field singleton = owner.getDeclaredField(field);
        singleton.setAccessible(true);
        if (Map.class.isAssignableFrom(singleton.getType())) {
            ((Map<?, ?>) singleton.get(null)).clear();
        } else {
            singleton.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most); false if it never did. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. The looper is idled before each check, so
        // posted work counts.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets the main thread and the backend work for two seconds. */
    public static void settle() throws InterruptedException {
        // 40 rounds of 50 ms give two seconds; there is no early exit.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Starts MainActivity as the launcher does, with TitanApp as the application; the controller
     * lets another app (a scanner) cover it.
     */
    public static ActivityController<MainActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs create, start, resume and makes the window visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    public static MainActivity launch() {
        return start().get();
    }

    /** The fragment in the app's content container. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The intent that the app offered in a chooser with that title. */
    public static Intent chosen(Activity activity, String title) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. Waiting covers a chooser
        // started by posted work.
        assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        assertEquals(title, started[0].getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Leaves JSON in the app's disk cache under the key, as an earlier download did. */
    public static void cache(String key, String json) throws InterruptedException {
        TitanApp app = TitanApp.getInstance();
        DiskCache cache = DiskCache.getInstance(app.getLunamas(), app);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The store may finish later, so the wait below ends once the file has every byte.
        cache.store(key, "json", bytes);
        assertTrue(waitFor(() -> cache.getFile(key, "json").length() == bytes.length));
    }

    /** The image requests for a stored file, by its uuid. */
    public static List<String> imageRequestsFor(String uuid) {
        List<String> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock held by hand.
        synchronized (imageRequests) {
            for (String url : imageRequests) {
                if (Uri.parse(url).getPath().startsWith("/fileproxy/" + uuid)) {
                    found.add(url);
                }
            }
        }
        return found;
    }

    /** Waits until the screen shows all the texts, scrolling its lists to each as a user would. */
    public static void see(Activity activity, String... texts) throws InterruptedException {
        List<String> wanted = Arrays.asList(texts);
        View root = activity.getWindow().getDecorView();
        // Lists are scrolled only for texts not yet found. The check still needs all texts at
        // once.
        assertTrue("not shown: " + wanted, waitFor(() -> {
            for (String text : wanted) {
                if (find(root, text) == null) {
                    scrollTo(root, activity, text);
                }
            }
            return texts(activity).containsAll(wanted);
        }));
    }

    /** The dialog in front, if one is showing. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last dialog still showing is taken as the one in front.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts visible on the screen, in order: the activity's window, then a dialog in front. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Taps the visible view showing the text (in a dialog in front first), as a finger would: the
     * view or the nearest clickable view or list row around it. False if no view shows the text.
     */
    public static boolean tap(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        // A dialog is searched first, so its view wins over the same text behind it.
        if (dialog() != null) {
            findAll(dialog().getWindow().getDecorView(), text, views);
        }
        findAll(activity.getWindow().getDecorView(), text, views);
        for (View view : views) {
            if (click(view)) {
                return true;
            }
        }
        // Scrolling happens only without a dialog. scrollTo gives null when nothing matches, and
        // click(null) is false.
        return dialog() == null && click(scrollTo(activity.getWindow().getDecorView(), activity, text));
    }

    /** Clicks the view or the nearest clickable view or list row around it; false if there is none. */
    private static boolean click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A list row is clicked through the list, so the item click listener fires instead of
            // the row's own click.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            if (v.isClickable()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Opens an entry of the tab bar's "Mehr" list, scrolling to it as a user would. */
    public static void openFromMore(Activity activity, String title) throws InterruptedException {
        assertTrue(waitFor(() -> texts(activity).contains("Mehr")));
        assertTrue(tap(activity, "Mehr"));
        // The tap on "Mehr" must have opened the list before the entry is looked for.
        assertTrue(waitFor(() -> activity.findViewById(R.id.sub_module_list_view) != null));
        assertTrue(tap(activity, title));
    }

    /** Answers the app's request for the permission (asked first) as a user granting it does. */
    public static void grantAsked(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Only the first permission asked is checked, and only one result is passed back.
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Granted in the package manager first, so a permission check during the callback already
        // passes.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Scrolls the lists on the screen row by row, as a user looking for the text would. */
    private static View scrollTo(View root, Activity activity, String text) {
        List<View> lists = new ArrayList<>();
        collectLists(root, lists);
        for (View list : lists) {
            // collectLists kept only lists with an adapter, so getAdapter is not null here.
            int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                    : ((AbsListView) list).getCount();
            for (int position = 0; position < count; position++) {
                // One position at a time, so each row gets bound and shown at some point.
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).scrollToPosition(position);
                } else {
                    ((AbsListView) list).setSelection(position);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The whole window is searched again, since scrolling rebinds recycled rows.
                View found = find(activity.getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectLists(View view, List<View> lists) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Lists inside a list are not collected.
        if ((view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null)
                || (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null)) {
            lists.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static void findAll(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The whole text must match exactly; a part of it does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static View find(View view, String text) {
        List<View> found = new ArrayList<>();
        findAll(view, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Saves what the activity's window (and a dialog in front) shows as a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out first; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View front = dialog().getWindow().getDecorView();
            // The dialog is drawn centred over the window.
            canvas.translate((root.getWidth() - front.getWidth()) / 2f, (root.getHeight() - front.getHeight()) / 2f);
            front.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts visible in a view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so blank labels never appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
