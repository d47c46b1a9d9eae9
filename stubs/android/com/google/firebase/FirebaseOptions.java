package com.google.firebase;

/**
 * Stand-in for Firebase's app options (not served): only the sender id.
 */
public class FirebaseOptions {
	private final String gcmSenderId;

	public FirebaseOptions(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public String getGcmSenderId() {
		return gcmSenderId;
	}
}
