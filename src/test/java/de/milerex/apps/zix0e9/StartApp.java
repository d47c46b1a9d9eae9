package de.milerex.apps.zix0e9;

import android.widget.Toast;

import de.milerex.apps.zix0e9.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/**
 * Starts the app the way a user does (README: Start): the backend stand-in, then MainActivity from
 * the launcher inside Robolectric. It prints the visible screen after the config has loaded and
 * after each tap of -Dtaps ("text|text|..."; "<back>" presses back) and saves each screen as a PNG
 * in target/screens/. Not part of the test run (its name is no test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend is started before the activity, so the config request finds it.
        Backend backend = TestHost.startBackend();
        // -Dconfig replaces the backend's config file; without it the backend's own setting stays.
        backend.configFile = System.getProperty("config", backend.configFile);
        // the device's media player knows the audio files the stand-in serves: a minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The backend is stopped even when a step throws.
        try {
            MainActivity activity = TestHost.launch();
            File screens = new File("target/screens");
            screens.mkdirs();
            String taps = System.getProperty("taps", "");
            // An empty property means no steps, since splitting "" would yield one empty step.
            String[] steps = taps.isEmpty() ? new String[0] : taps.split("\\|");
            show(activity, "start", new File(screens, "00-start.png"));
            for (int i = 0; i < steps.length; i++) {
                String step = steps[i].trim();
                boolean done;
                if (step.equals("<back>")) {
                    activity.onBackPressed();
                    done = true;
                } else {
                    done = TestHost.tap(activity, step);
                }
                // A text not found does not stop the run. It is reported, and the screen is still
                // saved.
                if (!done) {
                    System.out.println("!! nothing on the screen shows \"" + step + "\"");
                }
                // Screens are numbered 01, 02, … after 00-start.
                show(activity, step, new File(screens, String.format("%02d.png", i + 1)));
            }
        } finally {
            backend.stop();
        }
    }

    private static void show(MainActivity activity, String step, File png) throws Exception {
        // Waits two seconds so answers from the backend reach the screen first.
        TestHost.settle();
        System.out.println("== " + step + " ==");
        for (String text : TestHost.texts(activity)) {
            // the icon font's glyphs are private-use characters
            System.out.println("  " + (text.matches("[\\uE000-\\uF8FF]+") ? "[icon]" : text));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        // Reset, so the next screen reports only its own toast.
        ShadowToast.reset();
        TestHost.screenshot(activity, png.getPath());
        System.out.println("  screenshot: " + png.getPath());
    }
}
