/*
 * Turns a received push intent into a system notification. onHandleIntent runs on the
 * IntentService worker thread and hands the intent to handleMessage, which needs non-empty "type"
 * and "message" extras and posts a notification that opens CalendarView with the message attached.
 */
package com.Gardebex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GcmIntentService extends IntentService{

	/**
	 * Used as the notification id and bumped after each post, so a new notification does not
	 * replace the previous one while the process lives.
	 */
	private static int count=1;
	public GcmIntentService() {
		super("YOUR_GCM_SENDER_ID");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		handleMessage(GcmIntentService.this, intent);
	}

	private void handleMessage(Context mContext, Intent intent) {
		long when = System.currentTimeMillis();
		int icon=R.drawable.appicon;
		NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
		Bundle extras = intent.getExtras();
		// A missing key returns null here, and the resulting exception is caught below, so nothing
		// is posted.
		if (extras.getString("type").length()>0 && extras.getString("message").length()>0)
		{
			Intent notificationIntent = new Intent();
			notificationIntent.setClassName(mContext, "com.Gardebex.CalendarView");
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			
			notificationIntent.putExtra("FROM", "push");

			notificationIntent.putExtra("header", "Nurse Diary");

			notificationIntent.putExtra("message", intent.getExtras().getString("message"));

			// The request code is random in 0 to 99; with FLAG_UPDATE_CURRENT, two notifications
			// that draw the same code share one PendingIntent, whose extras take the newer
			// message.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int)(Math.random()*100), notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			
			Notification n = new Notification(icon, extras.getString("message"),when);
			
			n.defaults |= Notification.DEFAULT_SOUND;
	        n.defaults |= Notification.DEFAULT_VIBRATE;
	        
			n.setLatestEventInfo(mContext,extras.getString("type"), intent.getExtras().getString("message"), contentIntent);
			// Assignment replaces any earlier flags; auto-cancel removes the notification when it
			// is tapped.
			n.flags =Notification.FLAG_AUTO_CANCEL;
			
			nm.notify(count, n);
			count++;
		}
		}catch(Throwable e)
		{
			e.printStackTrace();
		}

	}
}
