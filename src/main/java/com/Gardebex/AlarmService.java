/*
 * Runs as a started service whose onStart rings one event alarm and then arms the next one. Each
 * start posts a sync-icon notification under id 1, replacing any earlier one, and vibrates for
 * five seconds. It then takes the first time from the shared static AddEventActivity.milliArray
 * list, sets a wake-up alarm that starts this same service at that time, and removes that entry,
 * so the list is used up one entry per firing. When the list is empty the service stops itself.
 */
package com.Gardebex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

public class AlarmService extends Service {
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Vibrator vibrator;
	private long nextDay = AlarmManager.INTERVAL_DAY;
	NotificationManager manager;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	 	manager=(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification updateComplete=new Notification();
		updateComplete.icon=android.R.drawable.stat_notify_sync;
		updateComplete.tickerText="Ringing Alarm";
		updateComplete.when=System.currentTimeMillis();
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(5000);
		 updateComplete.setLatestEventInfo(getApplicationContext(), "Remembering Your Events", "Click to stop the alarm", null);
		 manager.notify(1,updateComplete);
	    // Schedule the next pending event alarm, or stop when none are left
	    if(AddEventActivity.milliArray.size()>0)
		   {
				     Intent intents = new Intent(getApplicationContext(),AlarmService.class);
				     // The request code and intent are the same on every start, so the alarm set
				     // below replaces any earlier pending one instead of adding a second.
				     pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intents, 1);
				     AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				     // RTC_WAKEUP reads the entry as wall-clock milliseconds since the epoch and
				     // wakes the device for it.
				     alarm.set(AlarmManager.RTC_WAKEUP,AddEventActivity.milliArray.get(0),pendingIntent);
				     AddEventActivity.milliArray.remove(0);
				     AddEventActivity.milliArray.ensureCapacity(AddEventActivity.milliArray.size());
		   }else{
		   		stopSelf(); 
		   }

	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
