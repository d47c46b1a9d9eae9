package de.galdebex.android.lunamas.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import de.galdebex.android.lunamas.push.model.PushMessage;

import java.util.HashMap;

public class PushUtil {


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number, which saveRegistrationId stores beside the
            // token.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so failure is rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static PushMessage parseMessage(Bundle pushData) {
        // Returns null for a null bundle; PushMessage then receives a null message.
        PushMessage message = null;
        // any push needs a valid bundle
        if (pushData == null) {
            Log.e("LunasMASPushUtil", "missing push extra data");
        } else {
            // pushes might use different keys, just dump the values into a proper map

            // get data from the nested "notification" bundle, if present
            Bundle notification = pushData.getBundle("notification");
            HashMap<String, String> data = new HashMap<>();
            if (notification != null) {
                // Nested notification values are copied first so top-level keys with the same name
                // override them.
                for (String key : notification.keySet()) {

                    // strip the "data." prefix from keys
                    data.put(key.startsWith("data.") ? key.substring(5) : key, notification.getString(key));
                }
            }

            // get all other "regular" key-values
            for (String key : pushData.keySet()) {

                // strip the "data." prefix from keys
                data.put(key.startsWith("data.") ? key.substring(5) : key, pushData.getString(key));
            }

            // finally create a new push object, will contain all data like "title", "message", and "payload"
            message = new PushMessage(data);
        }
        return message;
    }

}
