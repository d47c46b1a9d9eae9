/*
 * Fetches a push registration token in the background and keeps it in a static field. It then
 * stores the token in default SharedPreferences with the app version code and submits it with the
 * device's tags through RegisterPushRequest. register uses the Firebase path when the config holds
 * a FirebaseApp and the GCM InstanceID path otherwise; both follow the same order of fetch, save,
 * then send. addTag and removeTag edit the "push_tags" list in the app context. sendToServer reads
 * that list when it builds the request, so a tag change reaches the server only on a later send.
 */
package de.galdebex.android.lunamas.push;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import de.galdebex.android.lunamas.LunaMasAppContext;
import de.galdebex.android.lunamas.LunaMasConfig;
import de.galdebex.android.lunamas.push.request.RegisterPushRequest;
import de.galdebex.android.lunamas.push.util.PushUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PushManager {

    /**
     * Temporary storage for the registration ID that
     * needs to be submitted to the back-end server.
     */
    private static String registrationId;

    /**
     * Registers the device for push asynchronously, via Firebase if a
     * Firebase app is configured, otherwise via the GCM instance ID.
     */
    public static void register(final LunaMasConfig config) {
        // A configured FirebaseApp takes precedence; the GCM path below needs
        // config.getProjectId() as the sender.
        if (config.getFirebaseApp() != null) {
            registerWithFirebase(config);
        } else {
            // The token fetch does network I/O, so it runs in doInBackground, and the result
            // handling runs afterwards in onPostExecute.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return fetchRegistrationId(params);
                }

                @Override
                protected void onPostExecute(String msg) {
                    onRegistrationFetched(msg);
                }

                protected String fetchRegistrationId(Void... params) {
                    String msg = "";
                    try {
                        // The static field is written on the background thread and read later by
                        // onRegistrationFetched and sendToServer.
                        registrationId = InstanceID.getInstance(config.getApplication()).getToken(config.getProjectId(), "GCM", null);
                        msg = "Device registered, registration ID=" + registrationId;
                    } catch (IOException ex) {
                        // The error text normally lacks "ID=", so the post-execute step neither
                        // saves nor sends.
                        msg = "Error :" + ex.getMessage();
                    }
                    return msg;
                }

                protected void onRegistrationFetched(String msg) {
                    // Success is recognised from the message text: the success string always
                    // contains "ID=", so a returned token is saved locally before it is sent.
                    if (msg.contains("ID=") && !msg.equals("do_not_send")) {
                        // first store it locally
                        saveRegistrationId(registrationId);
                        // then send it to the server
                        sendToServer();
                    }

                    // The log line is written on both success and failure.
                    Log.d("a", msg);
                }
            }.execute(null, null, null);
        }
    }

    private static void registerWithFirebase(final LunaMasConfig config) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return fetchRegistrationId(params);
            }

            @Override
            protected void onPostExecute(String msg) {
                onRegistrationFetched(msg);
            }

            protected String fetchRegistrationId(Void... params) {
                String msg = "";
                try {
                    FirebaseApp mFirebaseApp = config.getFirebaseApp();
                    FirebaseInstanceId instance = FirebaseInstanceId.getInstance(mFirebaseApp);
                    // The sender ID comes from the FirebaseApp options and the scope is "GCM"; an
                    // IOException is turned into an error message below.
                    registrationId = instance.getToken(mFirebaseApp.getOptions().getGcmSenderId(), "GCM");
                    msg = "Device registered, registration ID=" + registrationId;
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            protected void onRegistrationFetched(String msg) {
                // This check works the same way as in the GCM path, so saving and sending follow
                // only the success message.
                if (msg.contains("ID=") && !msg.equals("do_not_send")) {
                    // first store it locally
                    saveRegistrationId(registrationId);
                    // then send it to the server
                    sendToServer();
                }

                Log.d("a", msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Saves the registration ID in the application's {@code SharedPreferences}.
     */
    public static void saveRegistrationId(String registrationId) {
        // Uses the LunaMasConfig singleton's application rather than a config passed in, so that
        // singleton must already be set up.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LunaMasConfig.getInstance().getApplication());
        // PushUtil throws a RuntimeException if the package cannot be found, and that exception
        // would escape from here.
        int appVersion = PushUtil.getAppVersionCode(LunaMasConfig.getInstance().getApplication());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously on the calling thread, here the main thread, and its boolean
        // result is ignored.
        editor.commit();
    }

    public static void sendToServer() {
        LunaMasAppContext context = LunaMasConfig.getInstance().getAppContext();
        // An empty list is passed as the default for when no tags have been stored.
        List<String> tagList = context.getPropertyList("push_tags", new ArrayList<String>());
        // The HashSet drops duplicate tags and does not keep their order.
        HashSet<String> tags = new HashSet<>(tagList);
        Log.d("LunaMASPush", String.format("registering push with given token %s and tags %s", registrationId, tags.toString()));
        // send builds the JSON body from this token and these tags, then queues the request; the
        // token is read from the static field, not from the preferences.
        new RegisterPushRequest()
                .setApp(LunaMasConfig.getInstance())
                .setToken(registrationId)
                .setTags(tags)
                .send();
    }

    /**
     * Add a tag for the device
     * @param app       the application config
     * @param tag       the tag to add
     */
    public static void addTag(LunaMasConfig app, String tag) {
        LunaMasAppContext store = app.getAppContext();
        // Without a default the lookup may give null, which the next step replaces with an empty
        // list.
        List<String> tags = store.getPropertyList("push_tags");
        if(tags == null) {
            tags = new ArrayList<>();
        }
        // The tag is trimmed before the check, so " news " and "news" count as the same tag; a
        // null tag throws NullPointerException.
        if(!tags.contains(tag.trim())) {
            tags.add(tag.trim());
        }
        // The list is written back even when it did not change.
        store.setPropertyList("push_tags", tags);
    }

    /**
     * Removes a tag from the device
     * @param app       the application config
     * @param tag       the tag to remove
     */
    public static void removeTag(LunaMasConfig app, String tag) {
        LunaMasAppContext store = app.getAppContext();
        List<String> tags = store.getPropertyList("push_tags");
        if(tags == null) {
            tags = new ArrayList<>();
        }
        if(tags.contains(tag.trim())) {
            // List.remove(Object) removes only the first equal entry.
            tags.remove(tag.trim());
        }
        store.setPropertyList("push_tags", tags);
    }
}
