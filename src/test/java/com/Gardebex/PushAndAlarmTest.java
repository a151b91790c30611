/*
 * Follows the app's two notification paths. A push broadcast starts GcmIntentService, whose
 * handling posts a notification that opens CalendarView with the message in a dialog. An event
 * alert chosen on the add screen sets an alarm for AlarmService. When AlarmService runs, it posts
 * a notification and sets the next alarm from the times in the static AddEventActivity.milliArray.
 * A last test broadcasts straight to AlarmReciever.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import server.PlannerApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmTest {

	private PlannerApiServer server;
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Phone.prepare(new File("stubs/data"));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The statics the add screen reads are reset, so a pick left from an earlier test cannot
		// leak into this one.
		ConstantData.alertValue = "Alert";
		ConstantData.isFromAlertAct = false;
		ConstantData.isFromCalendar = false;
		ConstantData.calendarValue = "Other Calendars";
		ConstantData.calId = "";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Idles the main looper after the click, so the handlers and dialogs it posted have run before
	 * the caller checks.
	 */
	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushEndsInANotificationThatOpensTheCalendarWithTheMessage() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The category is the app's package; as asserted below, type becomes the notification
		// title and message its text.
		push.addCategory("com.Gardebex");
		push.putExtra("type", "Rota update");
		push.putExtra("message", "Your Friday shift now starts at 7 AM");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();

		// Robolectric only records the started service, so the service is built and its
		// onHandleIntent is called by hand with the same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);

		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Rota update", shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("Your Friday shift now starts at 7 AM", shadowOf(posted.get(0)).getContentText().toString());

		// The notification's pending intent must open CalendarView marked FROM push, and building
		// that screen must show the message in an alert dialog.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(CalendarView.class.getName(), open.getComponent().getClassName());
		assertEquals("push", open.getStringExtra("FROM"));
		Robolectric.buildActivity(CalendarView.class, open).setup();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nurse Diary", shadowOf(shown).getTitle().toString());
		assertEquals("Your Friday shift now starts at 7 AM", shadowOf(shown).getMessage().toString());
	}

	@Test
	public void eventAlertSetsAnAlarmAndTheAlarmServiceSetsTheNext() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Intent intent = new Intent(app, AddEventActivity.class);
		intent.putExtra("fromEvent", "addEvent");
		intent.putExtra("SelectedDate", tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-"
				+ tomorrow.get(Calendar.DAY_OF_MONTH));
		ActivityController<AddEventActivity> controller = Robolectric.buildActivity(AddEventActivity.class, intent).setup();
		AddEventActivity screen = controller.get();
		((EditText) screen.findViewById(R.id.txtTitle)).setText("Ward meeting");

		// pick "15 minutes before" on the alert screen and come back
		click(screen.findViewById(R.id.alertLayout));
		// The alert list is built from the intent the add screen started, and the add screen is
		// then stopped, as it would be when covered.
		ShiftAlertActivity alerts = Robolectric.buildActivity(ShiftAlertActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		controller.pause().stop();
		ListView list = alerts.getListView();
		// Measuring and laying out the list gives it child views; row 3 is checked to be the
		// 15-minute choice before it is tapped.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		View row = list.getChildAt(3);
		assertEquals("15 minutes before", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
		click(row);
		assertTrue(alerts.isFinishing());
		controller.restart().resume();
		assertEquals("15 minutes before", ((TextView) screen.findViewById(R.id.txtSelectedValueAlert)).getText().toString());

		click(screen.findViewById(R.id.txtDone));
		assertTrue(screen.isFinishing());
		Cursor event = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.DTSTART },
				Events.TITLE + " = ?", new String[] { "Ward meeting" }, null);
		assertTrue(event.moveToFirst());
		long start = event.getLong(0);
		event.close();
		Calendar starts = Calendar.getInstance();
		starts.setTimeInMillis(start);
		// No date was picked, so the start must already fall on tomorrow, taken from the
		// SelectedDate extra.
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), starts.get(Calendar.DAY_OF_YEAR));

		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The single alarm fires 15 × 60000 = 900000 ms before the start and targets AlarmService.
		assertEquals(start - 15 * 60000L, alarms.get(0).triggerAtTime);
		assertEquals(AlarmService.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

		// the alarm rings: the service notifies and sets the alarm for the next pending time
		long next = start + 24 * 60 * 60000L;
		// One more pending time, a day after the start, is queued in the static list the service
		// reads.
		AddEventActivity.milliArray.add(next);
		// startCommand runs the service once: it must post one notification, replace the alarm
		// with one at the queued time, and leave the list empty.
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Remembering Your Events", shadowOf(posted.get(0)).getContentTitle().toString());
		alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(next, alarms.get(0).triggerAtTime);
		assertEquals(AlarmService.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		assertTrue(AddEventActivity.milliArray.isEmpty());
	}

	@Test
	public void alarmReceiverShowsAlarmTriggered() {
		// An explicit broadcast to the receiver; idling lets its onReceive run and show the toast.
		app.sendBroadcast(new Intent(app, AlarmReciever.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alarm Triggered", ShadowToast.getTextOfLatestToast());
	}
}
