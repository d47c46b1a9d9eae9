/*
 * Reports whether a Wi-Fi or mobile network is connected or connecting. An active network is
 * required first; an active network of another type returns false unless Wi-Fi or mobile is also
 * up.
 */
package de.galdebex.android.toolbox.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean anyNetworkConnection = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        if(anyNetworkConnection) {
            // Either type being up is enough.
            return (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()) || (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting());
        }

        return false;
    }
}
