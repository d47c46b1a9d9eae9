/*
 * Returns a device identifier. It looks first in the context property, then in two stored
 * SharedPreferences values, and finally builds a UUID-shaped string from ANDROID_ID. Only values
 * found in the preferences are stored back as the property, so the ANDROID_ID fallback is
 * recomputed on each call.
 */
package de.galdebex.android.lunamas.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import de.galdebex.android.lunamas.LunaMasAppContext;

public class DeviceIdUtil {
	public synchronized static String getDeviceGuid(LunaMasAppContext context) {
		String guid = context.getProperty("lunamas.device.guid");

		if (guid == null) {
			guid = context
					.getApplication()
					.getSharedPreferences("titanium", Context.MODE_PRIVATE)
					.getString("nswoco.lunasdk.guid", null);

			if (guid != null) {
				context.setProperty("lunamas.device.guid", guid);
			} else {
				guid = context
						.getApplication()
						.getSharedPreferences("de.galdebex.app.android.partyrent",
								Context.MODE_PRIVATE)
						.getString("payrent.appid", null);
				if (guid != null) {
					context.setProperty("lunamas.device.guid", guid);
				} else {
					String tempId = Settings.Secure.getString(context.getApplication()
							.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();

					StringBuilder sb = new StringBuilder();
					sb.append(tempId);

					// Right-pads with zeros to 32 characters and splits the result 8-4-4-4-12. For
					// example, ABCDEF0123456789 becomes ABCDEF01-2345-6789-0000-000000000000. A
					// longer id gets no padding and only its first 32 characters are used.
					int letters_to_append = 32 - tempId.length();

					for (int i = 0; i < letters_to_append; i++) {
						sb.append("0");
					}

					String a = sb.substring(0, 8);
					String b = sb.substring(8, 12);
					String c = sb.substring(12, 16);
					String d = sb.substring(16, 20);
					String e = sb.substring(20, 32);

					Log.d("DEVICEID", a + "-" + b + "-" + c + "-" + d + "-" + e);

					guid = a + "-" + b + "-" + c + "-" + d + "-" + e;
				}
			}
		}

		return guid;
	}
}
