// Stand-in for Google Cloud Messaging, which is not served: only what the app calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, which is not served. register gives this install a
 * registration id of its own; pushes reach the app as the GCM broadcast
 * com.google.android.c2dm.intent.RECEIVE.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final String registrationId = UUID.randomUUID().toString();

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return registrationId;
	}
}
