/*
 * Runs the chat module inside the launched app under Robolectric, with the backend field inherited
 * from WithBackend answering its requests. Each test opens the chat from the More menu, waits for
 * the history rows, then moves to the new-message form and attaches an image through the gallery
 * or camera intents that DeviceMedia answers. It checks both what the screen shows and which
 * requests and files the backend received. images() reads the rendered rows so their addresses can
 * be compared with photo(). The second test replaces the backend partway through, so every later
 * call must go to the new instance.
 */
package de.milerex.apps.zix0e9.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.modules.DeviceMedia;
import de.milerex.apps.zix0e9.modules.chat.form.ChatHistoryFragment;
import de.milerex.apps.zix0e9.modules.chat.form.ChatNewMessageFragment;
import de.milerex.apps.zix0e9.uielements.titanList.TitanImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;

/** The chat: its history from the cache and the backend, new messages with an image from the gallery or the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ChatTest extends WithBackend {

    /**
     * Request path of a sent message. The tests read backend.received(REPLY) by index as the
     * first, second and third send, and refused sends count too.
     */
    private static final String REPLY = "/api/v1.0/mobile/appadmin/chat/Reply.json";
    /**
     * Chat id: the cache key the first test seeds before launch, and the id every sent message
     * must carry.
     */
    private static final String CHAT = "chat-buergerservice";
    /**
     * The backend's reply in the history; when it appears, the download has replaced the cached
     * rows.
     */
    private static final String ANSWER = "Danke für den Hinweis! Der Bauhof kümmert sich morgen darum.";

    /** The addresses of the images the history's messages show (Fresco's controller names its request). */
    private static List<String> images(MainActivity activity) {
        // Only rows attached as children are read, so rows scrolled out of the RecyclerView add
        // nothing; the first test scrolls to position 0 before calling this.
        RecyclerView list = activity.findViewById(R.id.chat_module_list_view);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TitanImageView image = list.getChildAt(i).findViewById(R.id.item_image_view);
            // Text-only messages keep a hidden image view, and skipping it keeps them from adding
            // an address.
            if (image != null && image.getVisibility() == View.VISIBLE) {
                // Takes everything after "uri=" up to the next comma in the controller's toString,
                // so "uri=A, tag" gives "A". A null controller becomes the string "null", which
                // has no match and adds nothing.
                Matcher uri = Pattern.compile("uri=([^,]+)").matcher(String.valueOf(image.getImageView().getController()));
                if (uri.find()) {
                    urls.add(uri.group(1));
                }
            }
        }
        // The addresses come back in child order, top row first.
        return urls;
    }

    /**
     * Builds the address the backend serves for a stored file: base URL, the file proxy path with
     * the id, and that id's own auth token as a query parameter. An image requested without the
     * matching token would not be equal.
     */
    private String photo(String uuid) {
        return backend.baseUrl() + "/fileproxy/" + uuid + "/photo?auth_token=" + backend.authToken(uuid);
    }

    @Test
    public void theHistoryShowsCachedThenDownloadedMessagesAndAReplyWithAGalleryImage() throws Exception {
        // Seeds one message under the chat id before launch so the chat has something to show
        // before any download.
        TestHost.cache(CHAT, "[{\"text\":\"Ist das Rathaus heute offen?\",\"created_at\":{\"date\":\"2025-03-01 08:00:00\"}}]");
        MainActivity activity = TestHost.launch();
        // The More tab's label marks that the app has finished starting.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));

        // A fresh latch makes the backend hold its answers until countDown below, so the cached
        // row can be seen while the download is still pending. The latch stays set once counted
        // down, and a counted-down latch no longer blocks.
        backend.hold = new CountDownLatch(1);
        TestHost.openFromMore(activity, "Chat");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Ist das Rathaus heute offen?")));
        // The cached created_at value is shown reformatted as day.month.year with the time.
        assertTrue(TestHost.texts(activity).contains("01.03.2025 08:00:00"));
        backend.hold.countDown();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(ANSWER)));
        // The downloaded history replaces the cached one rather than adding to it.
        assertFalse(TestHost.texts(activity).contains("Ist das Rathaus heute offen?"));
        assertTrue(TestHost.texts(activity).containsAll(List.of("AppTitan", "05.03.2025 09:15:00")));
        ((RecyclerView) activity.findViewById(R.id.chat_module_list_view)).scrollToPosition(0);
        // Scrolling to position 0 lays out the oldest rows later, so this polls instead of
        // checking once.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Die Laterne vor dem Rathaus ist seit Tagen dunkel.")
                && TestHost.texts(activity).contains("Schreib uns, wir antworten werktags.")));
        // Exactly one visible row carries an image, and its address is the proxied file for that
        // id.
        assertEquals(List.of(photo("chat.laterne")), images(activity));

        activity.findViewById(R.id.chat_module_new_message_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof ChatNewMessageFragment));
        assertTrue(TestHost.texts(activity).contains("Deine Nachricht an den Bürgerservice"));
        // the header keeps the layout's bottom padding of 8dp
        assertEquals(Math.round(8 * activity.getResources().getDisplayMetrics().density),
                activity.findViewById(R.id.chat_module_form_header_text_view).getPaddingBottom());

        // nothing written and no image: the backend refuses it and the user stays on the form
        int toasts = ShadowToast.shownToastCount();
        TestHost.tap(activity, "Abschicken");
        // The empty send still reaches the backend once. The missing dialog marks that the request
        // has finished.
        assertTrue(TestHost.waitFor(() -> backend.received(REPLY).size() == 1 && TestHost.dialog() == null));
        assertTrue(TestHost.shown(activity) instanceof ChatNewMessageFragment);
        // An unchanged toast count shows that the refusal raises no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        ((EditText) activity.findViewById(R.id.chat_module_form_field)).setText("Der Gehweg am Markt ist vereist.");
        TestHost.tap(activity, "Foto anhängen");
        TestHost.tap(activity, "Bild aus der Galerie wählen");
        // the request interrupted, with no results: the user asks again
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestHost.tap(activity, "Foto anhängen");
        TestHost.tap(activity, "Bild aus der Galerie wählen");
        // The storage permission is granted only on this second request, after the first pick was
        // cancelled.
        TestHost.grantAsked(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Color.BLUE is 0xFF0000FF, which is why the kept file read below is named
        // gallery-ff0000ff.png.
        DeviceMedia.pick(activity, pick, Color.BLUE);
        // The attach button's label turns to "Bild ändern" once an image is attached.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bild ändern")));

        TestHost.tap(activity, "Abschicken");
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof ChatHistoryFragment));
        assertEquals("Deine Nachricht wurde erfolgreich gesendet.", ShadowToast.getTextOfLatestToast());
        // Index 1 because the empty send above was index 0.
        Backend.Request sent = backend.received(REPLY).get(1);
        assertEquals(CHAT, sent.params.getString("id"));
        assertEquals("Der Gehweg am Markt ist vereist.", sent.params.getJSONObject("data").getString("message"));
        // The upload starts with 0xFF, while the picked file checked next starts with 0x89.
        assertEquals((byte) 0xFF, sent.files.get("media")[0]);
        // the picked image itself stays a PNG: a re-encoded copy was sent
        assertEquals((byte) 0x89, Files.readAllBytes(new File(TitanApp.getInstance().getFilesDir(), "gallery-ff0000ff.png").toPath())[0]);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Der Gehweg am Markt ist vereist.")));
        // The new message shows the backend's name for the first file uploaded under the media
        // field.
        assertTrue(images(activity).contains(photo("upload-1-media.jpg")));
    }

    @Test
    public void aCameraPhotoIsSentAgainAfterTheConfigSyncWhenTheBackendNoLongerKnowsTheDevice() throws Exception {
        // Declaring a camera lets the attach menu offer taking a photo.
        shadowOf(TitanApp.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "Chat");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains(ANSWER)));
        activity.findViewById(R.id.chat_module_new_message_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof ChatNewMessageFragment));
        // the backend is set up anew: it no longer knows the device
        backend.stop();
        // The field now points at a new instance, so later received() counts only see requests
        // made to it; the config count below is the re-fetch alone.
        backend = TestHost.startBackend();

        ((EditText) activity.findViewById(R.id.chat_module_form_field)).setText("Schlagloch in der Bahnhofstraße");
        TestHost.tap(activity, "Foto anhängen");
        // the camera refused once before: the app explains why and asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        TestHost.tap(activity, "Foto aufnehmen");
        // With the rationale flag set, the tap goes through the explanation before the permission
        // request that grantAsked grants.
        TestHost.grantAsked(activity, Manifest.permission.CAMERA);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // the capture cancelled: the next tap offers camera or gallery again
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        TestHost.tap(activity, "Foto anhängen");
        // tap returns whether it found the label, so this proves the choice is offered again after
        // the cancel.
        assertTrue(TestHost.tap(activity, "Foto aufnehmen"));
        // This checks the first, cancelled capture intent, and the same intent is answered with a
        // grey photo next.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        DeviceMedia.takePhoto(activity, capture, Color.GRAY);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bild ändern")));

        TestHost.tap(activity, "Abschicken");
        // refused as "invalid device", the config is fetched again (the app starts over at its
        // first tab) and the message sent once more
        assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("Deine Nachricht wurde erfolgreich gesendet.")));
        // Two replies: the new backend refuses the first one, and the second follows the config
        // sync.
        assertEquals(2, backend.received(REPLY).size());
        assertEquals(1, backend.received(TestHost.CONFIG).size());
        // After the sync the app is back at its first tab, so the chat is opened again.
        TestHost.openFromMore(activity, "Chat");
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Schlagloch in der Bahnhofstraße")));
        // The new backend numbers its uploads from the start again, so this upload is again
        // upload-1.
        assertTrue(images(activity).contains(photo("upload-1-media.jpg")));

        // a photo taken and removed, then a capture cancelled: the message goes without it
        activity.findViewById(R.id.chat_module_new_message_button).performClick();
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof ChatNewMessageFragment));
        ((EditText) activity.findViewById(R.id.chat_module_form_field)).setText("Die Ampel am Markt ist aus.");
        TestHost.tap(activity, "Foto anhängen");
        TestHost.tap(activity, "Foto aufnehmen");
        DeviceMedia.takePhoto(activity, shadowOf(activity).peekNextStartedActivityForResult().intent, Color.GREEN);
        // Polls until the label exists and has been tapped; that tap removes the green photo.
        assertTrue(TestHost.waitFor(() -> TestHost.tap(activity, "Bild ändern")));
        TestHost.tap(activity, "Foto anhängen");
        TestHost.tap(activity, "Foto aufnehmen");
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestHost.tap(activity, "Abschicken");
        // The third reply counted on the new backend, after the two above.
        assertTrue(TestHost.waitFor(() -> backend.received(REPLY).size() == 3));
        // Neither the removed photo nor the cancelled capture leaves a media file.
        assertFalse(backend.received(REPLY).get(2).files.containsKey("media"));
    }
}
