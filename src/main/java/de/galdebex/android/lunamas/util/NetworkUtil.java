/*
 * Reports whether the device has an active connection that is on Wi-Fi or mobile data.
 */
package de.galdebex.android.lunamas.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// An active network of another type, such as Ethernet, gives false. A network that is
		// still connecting counts as available, so true does not yet mean traffic can flow.
		if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
				return true;
			}
			
			if(mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
				return true;
			}
		}
	
		return false;
	}
}
