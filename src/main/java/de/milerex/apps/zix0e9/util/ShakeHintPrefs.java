/*
 * Stores one flag in private shared preferences that says whether the shake hint may be shown; the
 * flag reads as true until it is set.
 */
package de.milerex.apps.zix0e9.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ShakeHintPrefs {

	private static String cachedName = null;
	
	public synchronized static boolean isShakeHintAllowed(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("de.galdebex.app.apptitan.app", Context.MODE_PRIVATE);
		
		return prefs.getBoolean("isshakehintallowed", true);
	}
	
	public synchronized static boolean setShakeHintAllowed(Context context, boolean isAllowed)
	{
		SharedPreferences prefs = context.getSharedPreferences("de.galdebex.app.apptitan.app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isshakehintallowed", isAllowed);
		// commit writes synchronously and returns whether the write succeeded; both methods
		// synchronize on the class.
		return editor.commit();
	}
}
