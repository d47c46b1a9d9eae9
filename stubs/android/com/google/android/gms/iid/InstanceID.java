package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's instance id (not served): hands out one token per app
 * install and sender, kept in the app's preferences.
 */
public class InstanceID {
	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		String key = "token|" + authorizedEntity + "|" + scope;
		String token = preferences.getString(key, null);
		if (token == null) {
			// The token is a local random UUID; real tokens come from Google's servers.
			token = UUID.randomUUID().toString();
			preferences.edit().putString(key, token).commit();
		}
		return token;
	}
}
