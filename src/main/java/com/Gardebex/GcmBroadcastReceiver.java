package com.Gardebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's push broadcast and hands its extras to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GcmIntentService.class);
		service.putExtras(intent.getExtras());
		context.startService(service);
	}
}
