/*
 * Receives a broadcast and shows a long toast reading "Alarm Triggered"; it keeps no state.
 */
package com.Gardebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReciever extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		 Toast.makeText(context, "Alarm Triggered", Toast.LENGTH_LONG).show();
	}

}
