/*
 * Rings a shift reminder once per start and then stops. onStart reads the startTime and endTime
 * extras and builds a label from them. It posts a notification with a custom tone, a three-second
 * vibration and a tap action that opens CalendarView with the same times, the label and FROM set
 * to notification. The notification goes out under id 1, the id AlarmService also uses, so each
 * replaces the other's. stopSelf follows at once, so nothing carries over between starts.
 */
package com.Gardebex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

public class AlarmServiceForShift extends Service {
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Vibrator vibrator;
	private long nextDay = AlarmManager.INTERVAL_DAY;
	NotificationManager manager;
	private String shiftStart, shiftEnd, showLabel;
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
		shiftStart = intent.getStringExtra("startTime");
		 shiftEnd =intent.getStringExtra("endTime");
		 showLabel = "Nurse diary shift time "+ shiftStart +" to "+shiftEnd;
		 manager=(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Intent gotoIntent = new Intent();
			gotoIntent.setClassName(AlarmServiceForShift.this,
					"com.Gardebex.CalendarView");
			gotoIntent.putExtra("FROM", "notification");
			gotoIntent.putExtra("startTime", shiftStart);
			gotoIntent.putExtra("endTime", shiftEnd);
			gotoIntent.putExtra("showLabel", showLabel);
			gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code is a random int from 0 to 99; a draw of 0.427 gives 42. Two starts
			// that draw the same code share one PendingIntent, and FLAG_UPDATE_CURRENT then swaps
			// in the newer extras.
			PendingIntent contentIntent = PendingIntent.getActivity(AlarmServiceForShift.this,
					(int) (Math.random() * 100), gotoIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification updateComplete=new Notification();	
			Uri sound = Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.alarm_tone);
			updateComplete.sound = sound;
			updateComplete.icon=android.R.drawable.stat_notify_sync;
			updateComplete.tickerText=showLabel;
			updateComplete.when=System.currentTimeMillis();
			vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(3000);
			 updateComplete.setLatestEventInfo(AlarmServiceForShift.this, showLabel, "Click to stop the alarm", contentIntent);
	         // Auto-cancel clears the notification once the user taps it.
	         updateComplete.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(1,updateComplete);
		
	    stopSelf();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
