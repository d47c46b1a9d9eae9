package com.google.firebase.iid;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

/**
 * Stand-in for Firebase's instance id (not served): hands out the install's token for a sender.
 */
public class FirebaseInstanceId {
	private final FirebaseApp app;

	private FirebaseInstanceId(FirebaseApp app) {
		this.app = app;
	}

	public static FirebaseInstanceId getInstance(FirebaseApp app) {
		return new FirebaseInstanceId(app);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return InstanceID.getInstance(app.getApplicationContext()).getToken(authorizedEntity, scope, null);
	}
}
