package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's app (not served): the host initializes the default app the way a device
 * with Firebase options does; without that there is none.
 */
public class FirebaseApp {
	private static FirebaseApp defaultApp;

	private final Context context;
	private final FirebaseOptions options;

	private FirebaseApp(Context context, FirebaseOptions options) {
		this.context = context.getApplicationContext();
		this.options = options;
	}

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		// This replaces any default app; real Firebase throws IllegalStateException when one
		// already exists.
		defaultApp = new FirebaseApp(context, options);
		return defaultApp;
	}

	public static List<FirebaseApp> getApps(Context context) {
		List<FirebaseApp> apps = new ArrayList<>();
		if (defaultApp != null) {
			apps.add(defaultApp);
		}
		return apps;
	}

	public static FirebaseApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized");
		}
		return defaultApp;
	}

	/** Removes this app; getInstance() then has none again. */
	public void delete() {
		if (defaultApp == this) {
			defaultApp = null;
		}
	}

	public Context getApplicationContext() {
		return context;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
