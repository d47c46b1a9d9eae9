/*
 * Runs the contact form module, opened from More, against the backend. Fields are found by their
 * row label and filled in, a photo is attached through the camera or gallery intents DeviceMedia
 * answers, and the form is sent. Each test checks the toast, the requests received at SUBMIT and
 * what the backend stored for FORM. The third test opens FormFragment directly with only a uuid,
 * once for a cached form and once for a form the cache lacks.
 */
package de.milerex.apps.zix0e9.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TestHost;
import de.milerex.apps.zix0e9.WithBackend;
import de.milerex.apps.zix0e9.TitanApp;
import de.milerex.apps.zix0e9.activity.MainActivity;
import de.milerex.apps.zix0e9.enums.FragmentMode;
import de.milerex.apps.zix0e9.modules.DeviceMedia;
import de.milerex.apps.zix0e9.modules.form.fragment.FormFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The contact form: its fields from the module, the required ones checked, sent with a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class FormTest extends WithBackend {

    /**
     * Submit path; received(SUBMIT) also counts requests the backend refuses, which is why the
     * second test finds one request but no stored submission.
     */
    private static final String SUBMIT = "/api/v1.0/mobile/appadmin/form/Submit.json";
    /**
     * Form id: the id sent in the params and the filter for submissions().
     */
    private static final String FORM = "form-kontakt";

    /** The submissions the backend stored for the form. */
    private JSONArray submissions() throws Exception {
        JSONArray list = new JSONArray();
        // Copies the backend's list while holding its monitor, keeping only entries whose form is
        // FORM; an empty JSONArray means nothing was stored.
        synchronized (backend.formSubmissions) {
            for (JSONObject submission : backend.formSubmissions) {
                if (submission.getString("form").equals(FORM)) {
                    list.put(submission);
                }
            }
        }
        return list;
    }

    /** The text field of the form row labelled so. */
    private static EditText field(MainActivity activity, String label) {
        // Only attached rows are searched, so a row laid out off screen fails like a missing one.
        RecyclerView form = activity.findViewById(R.id.module_form_item_container);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            TextView rowLabel = row.findViewById(R.id.module_form_item_label);
            // The label must match exactly, asterisk included; contentEquals compares with the
            // CharSequence from getText without converting it.
            if (rowLabel != null && label.contentEquals(rowLabel.getText())) {
                return row.findViewById(R.id.module_form_item_edit_text);
            }
        }
        // Fails the test with the label in the message rather than returning null.
        throw new AssertionError("no field " + label);
    }

    /** A camera app on the device, for the capture intent. */
    private static void installCamera() {
        // A component that declares the capture action with the default category, so the app can
        // resolve a camera for ACTION_IMAGE_CAPTURE.
        ComponentName camera = new ComponentName("de.example.kamera", "de.example.kamera.Aufnahme");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered first, since the filter is added to a known activity.
        shadowOf(TitanApp.getInstance().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(TitanApp.getInstance().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    private static MainActivity openForm() throws Exception {
        MainActivity activity = TestHost.launch();
        TestHost.openFromMore(activity, "Kontaktformular");
        // The submit button's label marks that the form's rows are shown.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Formular senden")));
        return activity;
    }

    @Test
    public void theFormChecksItsRequiredFieldsAndSendsTheEntriesWithACameraPhoto() throws Exception {
        // Registered before launch, so the app sees a camera from the start.
        installCamera();
        MainActivity activity = openForm();
        assertTrue(TestHost.texts(activity).containsAll(List.of("Name *", "E-Mail *", "Anliegen *", "Rückruf erwünscht", "Foto", "Bild hinzufügen")));

        // a required field left empty: the form says so and sends nothing
        field(activity, "Name *").setText("Erika Muster");
        TestHost.tap(activity, "Formular senden");
        // Only Name is filled; the empty E-Mail and Anliegen fields raise the toast, and no
        // request goes out.
        assertEquals("Bitte fülle alle Pflichtfelder (*) aus.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.received(SUBMIT).size());

        field(activity, "E-Mail *").setText("erika@example.org");
        field(activity, "Anliegen *").setText("Der Spielplatz am Anger braucht neuen Sand.");
        // Tapping the label ticks the box, which the stored data later shows as rueckruf true.
        TestHost.tap(activity, "Rückruf erwünscht");
        // another screen opened over the form and closed: its view is made anew with the entries
        activity.showFragment(new Fragment(), FragmentMode.REPLACE_WITH_BACKSTACK);
        // Waits until the placeholder fragment has replaced the form before going back.
        assertTrue(TestHost.waitFor(() -> !(TestHost.shown(activity) instanceof FormFragment)));
        activity.onBackPressed();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Formular senden")));
        TestHost.tap(activity, "Bild hinzufügen");
        TestHost.tap(activity, "Foto aufnehmen");
        // The first pick only asks for the camera permission. The menu is then opened again, and
        // only the capture intent started after that is read.
        TestHost.grantAsked(activity, Manifest.permission.CAMERA);
        TestHost.tap(activity, "Bild hinzufügen");
        TestHost.tap(activity, "Foto aufnehmen");
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        DeviceMedia.takePhoto(activity, capture, Color.RED);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bild ändern")));

        TestHost.tap(activity, "Formular senden");
        // The literal goes first in equals so a null latest toast simply keeps the poll going.
        assertTrue(TestHost.waitFor(() -> "Deine Nachricht wurde erfolgreich gesendet.".equals(ShadowToast.getTextOfLatestToast())));
        // The request params carry the form id; the entries are checked on what the backend
        // stored.
        JSONObject sent = backend.received(SUBMIT).get(0).params;
        assertEquals(FORM, sent.getString("id"));
        JSONArray stored = submissions();
        assertEquals(1, stored.length());
        JSONObject data = stored.getJSONObject(0).getJSONObject("data");
        assertEquals("Erika Muster", data.getString("name"));
        assertEquals("erika@example.org", data.getString("email"));
        assertEquals("Der Spielplatz am Anger braucht neuen Sand.", data.getString("anliegen"));
        assertTrue(data.getBoolean("rueckruf"));
        // The camera photo's upload starts with 0xFF, while the gallery image in the next test
        // starts with 0x89.
        assertEquals((byte) 0xFF, backend.received(SUBMIT).get(0).files.get("foto")[0]);
        assertTrue(stored.getJSONObject(0).getJSONObject("files").has("foto"));
    }

    @Test
    public void aGalleryImageIsSentAndAFieldOfBlanksTheBackendRefusesIsReportedAsAnError() throws Exception {
        MainActivity activity = openForm();
        field(activity, "Name *").setText("Erika Muster");
        field(activity, "E-Mail *").setText("erika@example.org");
        // Only blanks: the app's required check lets this through, since the request is sent, but
        // the backend refuses it.
        field(activity, "Anliegen *").setText("   ");
        TestHost.tap(activity, "Bild hinzufügen");
        TestHost.tap(activity, "Bild aus der Galerie wählen");
        // the request interrupted, with no results: the user asks again
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestHost.tap(activity, "Bild hinzufügen");
        TestHost.tap(activity, "Bild aus der Galerie wählen");
        // The gallery needs read permission here, granted after the cancelled first request.
        TestHost.grantAsked(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // After the grant the menu is opened once more, and only this pick intent is answered.
        TestHost.tap(activity, "Bild hinzufügen");
        TestHost.tap(activity, "Bild aus der Galerie wählen");
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        DeviceMedia.pick(activity, pick, Color.GREEN);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Bild ändern")));

        TestHost.tap(activity, "Formular senden");

        assertTrue(TestHost.waitFor(() -> "Es ist ein Fehler aufgetreten.".equals(ShadowToast.getTextOfLatestToast())));
        // The request did reach the backend with the image, whose first byte is 0x89.
        assertEquals((byte) 0x89, backend.received(SUBMIT).get(0).files.get("foto")[0]);
        // The refused request stored nothing for the form.
        assertEquals(0, submissions().length());
    }

    @Test
    public void aFormWithoutInlineParameterIsReadFromTheCacheOrStopsLoadingWhenItIsNotThere() throws Exception {
        // A cached form definition, one text field and a submit title, under the uuid the fragment
        // is given next.
        TestHost.cache("form-cached", "{\"items\":[{\"type\":\"textfield\",\"name\":\"ort\",\"label\":\"Ort\"}],\"submit\":{\"title\":\"Abschicken\"}}");
        MainActivity activity = TestHost.launch();
        assertTrue(TestHost.waitFor(() -> TestHost.texts(activity).contains("Mehr")));
        // The module object carries only a uuid and no inline items, so the fragment has to take
        // its form from the cache.
        activity.showFragment(FormFragment.newInstance("Meldung", new JSONObject().put("uuid", "form-cached")), FragmentMode.REPLACE_WITH_BACKSTACK);
        TestHost.see(activity, "Ort", "Abschicken");

        // A uuid that has no cached form.
        activity.showFragment(FormFragment.newInstance("Meldung", new JSONObject().put("uuid", "form-unbekannt")), FragmentMode.REPLACE_WITH_BACKSTACK);
        // Passes once the shown fragment is the one for the unknown uuid and no dialog is open,
        // that is once loading has stopped.
        assertTrue(TestHost.waitFor(() -> TestHost.shown(activity) instanceof FormFragment
                && "form-unbekannt".equals(((FormFragment) TestHost.shown(activity)).uuid) && TestHost.dialog() == null));
    }
}
