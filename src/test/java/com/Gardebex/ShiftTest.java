/*
 * Robolectric tests drive the shift screens through their views, as a user would, and check what
 * ends up in the shift table, the alarm manager and the default-time preferences. Each test opens
 * AddShiftActivity with the intent CalendarView would send, picks dates in the date dialog and
 * taps controls. It then reads back GardeBexDataProvider rows and the shadow AlarmManager's
 * scheduled alarms. The alert list and the default-time screen are separate activities: the
 * helpers pause the add screen, build the started activity from its recorded intent, and resume
 * the add screen afterwards so it reads what was chosen. Alarm times are compared in whole
 * seconds, sorted, against the days a shift covers.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Gardebex.caching.GardeBexDataProvider;
import com.Gardebex.caching.IjoomerDataHelper;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

	private Context context;
	/**
	 * Controller of the screen opened last by open; alertList and the tests pause and resume
	 * through it, and each call to open replaces it.
	 */
	private ActivityController<AddShiftActivity> controller;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		FreshProcess.start();
		// ConstantData holds static fields the screens share, so they are reset before each test
		// or one test's choices would carry into the next.
		ConstantData.isFromShiftTimeAct = false;
		ConstantData.AM_PM = "";
		ConstantData.alertValue = "At time";
	}

	/** Today plus the given number of days. */
	private Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/**
	 * Writes a date the way the shift rows store it: Calendar months start at 0, so one is added,
	 * and no part is zero-padded, so a month index of 2 with day 5 gives year-3-5.
	 */
	private String dbDate(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/** Opens the screen as CalendarView does for "add" on today, or for "edit" of the shift. */
	private AddShiftActivity open(String shiftId) {
		Intent intent = new Intent(context, AddShiftActivity.class);
		// An add opens on today's date, while an edit passes the shift id and leaves SelectedDate
		// empty.
		intent.putExtra("from", shiftId == null ? "add" : "edit");
		intent.putExtra("SHIFT_ID", shiftId);
		intent.putExtra("SelectedDate", shiftId == null ? dbDate(day(0)) : "");
		intent.putExtra("displayMonth", day(0).get(Calendar.MONTH) + 1);
		// setup runs create, start and resume, so the screen is showing when it is returned.
		controller = Robolectric.buildActivity(AddShiftActivity.class, intent).setup();
		return controller.get();
	}

	/** Picks a date in the dialog the From (or To) field opens. */
	private void pickDate(AddShiftActivity activity, int field, Calendar c) {
		activity.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's DateTimePicker holds the DatePicker as its first child, and DatePicker
		// takes the zero-based month just as Calendar gives it.
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The picked date takes effect only when the dialog's set button is tapped.
		dialog.findViewById(R.id.SetDateTime).performClick();
	}

	/**
	 * Adds an afternoon shift from tomorrow to the given day with its alarm 15 minutes before,
	 * through the screens: the alert is tapped on the list, then the list is opened again and left
	 * with Done.
	 */
	private AddShiftActivity addShift(int lastDay) {
		AddShiftActivity activity = open(null);
		pickDate(activity, R.id.txtFromTime, day(1));
		pickDate(activity, R.id.txtToTime, day(lastDay));
		// radioSun selects the afternoon portion, whose times the assertion below expects as 01:30
		// PM to 10:00 PM.
		activity.findViewById(R.id.radioSun).performClick();
		activity.findViewById(R.id.chkAlarm).performClick();
		// Tapping the fourth row of the list picks the alert; resuming the paused screen lets it
		// show the shift times again.
		alertList(activity).getListView().getChildAt(3).performClick();
		controller.resume();
		assertEquals("01:30 PM to 10:00 PM",
				((TextView) activity.findViewById(R.id.txtSelectedValueShiftTime)).getText().toString());
		// The list is opened a second time and closed with Done, after which the screen shows 15
		// minutes before, the label of the row tapped earlier.
		ShiftAlertActivity alertActivity = alertList(activity);
		alertActivity.findViewById(R.id.txtDone).performClick();
		assertTrue(alertActivity.isFinishing());
		controller.resume();
		assertEquals("15 minutes before",
				((TextView) activity.findViewById(R.id.txtAlertSelected)).getText().toString());
		((EditText) activity.findViewById(R.id.txtFacility)).setText("City Hospital");
		((EditText) activity.findViewById(R.id.txtNotes)).setText("Ward 4");
		activity.findViewById(R.id.txtDone).performClick();
		return activity;
	}

	/** Opens the alert list from the screen, which is paused behind it. */
	private ShiftAlertActivity alertList(AddShiftActivity activity) {
		activity.findViewById(R.id.alertBeforeLayout).performClick();
		// Pausing matches the add screen going behind the list, so the later resume runs its
		// resume path.
		controller.pause();
		// getNextStartedActivity takes the intent the click recorded, so each call to alertList
		// consumes one start.
		return Robolectric.buildActivity(ShiftAlertActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
	}

	/** The alarms' times in seconds, in order. */
	private List<Long> alarmSeconds() {
		List<Long> seconds = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms()) {
			// Division by 1000 drops the milliseconds that Calendar.getInstance leaves in the
			// expected times, so both sides compare in whole seconds; sorting removes any
			// dependence on scheduling order.
			seconds.add(alarm.triggerAtTime / 1000);
		}
		Collections.sort(seconds);
		return seconds;
	}

	/** The given days at the given time, in seconds, leaving out those already past. */
	private List<Long> daysAt(int firstDay, int lastDay, int hour, int minute) {
		List<Long> seconds = new ArrayList<Long>();
		for (int i = firstDay; i <= lastDay; i++) {
			Calendar c = day(i);
			// set clears the seconds but not the milliseconds, which the division below drops.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
			// No alarm is expected for a time already past, which is what
			// pastFirstDayKeepsLaterAlarms relies on.
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				seconds.add(c.getTimeInMillis() / 1000);
			}
		}
		return seconds;
	}

	@Test
	public void addShiftStoresRowAndSetsAlarm() {
		AddShiftActivity activity = addShift(1);

		ArrayList<HashMap<String, String>> rows = new GardeBexDataProvider(context).getShiftData();
		assertEquals(1, rows.size());
		HashMap<String, String> row = rows.get(0);
		// The shift added first is stored with id 1, the id the other tests pass to open for
		// editing.
		assertEquals("1", row.get("shiftId"));
		assertEquals(dbDate(day(1)), row.get("fromData"));
		assertEquals(dbDate(day(1)), row.get("toData"));
		assertEquals("afternoon", row.get("shiftPortion"));
		// Times are stored as hour, space, colon, space, minute with no padding, so 22:00 is
		// stored as 22 : 0.
		assertEquals("13 : 30", row.get("shiftTimeStart"));
		assertEquals("22 : 0", row.get("shiftTimeEnd"));
		assertEquals("yes", row.get("isAlarm"));
		assertEquals("15 minutes before", row.get("shiftAlert"));
		assertEquals("City Hospital", row.get("facility"));
		assertEquals("Ward 4", row.get("notes"));
		assertTrue(activity.isFinishing());

		Calendar start = day(1);
		start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), 13, 30, 0);
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// The alarm fires 15 minutes, 900000 ms, before the 13:30 start, that is at 13:15
		// tomorrow.
		assertEquals((start.getTimeInMillis() - 15 * 60000) / 1000, alarm.triggerAtTime / 1000);
		// The alarm's PendingIntent starts AlarmServiceForShift with the 12-hour start and end
		// times, which shiftAlarmPostsNotification shows end up in the notification text.
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmServiceForShift.class.getName(), service.getComponent().getClassName());
		assertEquals("01:30 PM", service.getStringExtra("startTime"));
		assertEquals("10:00 PM", service.getStringExtra("endTime"));
	}

	/**
	 * A shift of several days has an alarm on each day, kept when the shift is edited and
	 * cancelled when it is deleted.
	 */
	@Test
	public void multiDayShiftHasAlarmEachDay() {
		addShift(3);
		// addShift(3) covers tomorrow through three days ahead, so three alarms at 13:15 are
		// expected, each 15 minutes before a 13:30 start.
		assertEquals(daysAt(1, 3, 13, 15), alarmSeconds());

		// Saving the edit unchanged must leave the same three alarms, with none dropped or
		// doubled.
		open("1").findViewById(R.id.txtDone).performClick();
		assertEquals(daysAt(1, 3, 13, 15), alarmSeconds());

		open("1").findViewById(R.id.txtDeleteShift).performClick();
		assertTrue(alarms().isEmpty());
	}

	/** A shift from today whose first alarm time has passed still has the later days' alarms. */
	@Test
	public void pastFirstDayKeepsLaterAlarms() {
		// Morning is set to start at 00:01, so today's alarm is already past for any run after
		// that minute.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("morningStartHour", 0)
				.putInt("morningStartMin", 1).putInt("morningEndHour", 6).commit();
		// Only To is picked; From keeps today's date from the add intent.
		AddShiftActivity activity = open(null);
		pickDate(activity, R.id.txtToTime, day(2));
		activity.findViewById(R.id.chkAlarm).performClick();
		// The first row of the alert list gives no lead, since the expected alarms fall at the
		// start time itself.
		alertList(activity).getListView().getChildAt(0).performClick();
		controller.resume();
		activity.findViewById(R.id.txtDone).performClick();
		// daysAt leaves out today's passed 00:01, so alarms are expected only for the two later
		// days.
		assertEquals(daysAt(0, 2, 0, 1), alarmSeconds());
	}

	@Test
	public void earlierDatesAreRefused() {
		// A From date before the screen's date.
		AddShiftActivity activity = open(null);
		// Yesterday falls before the SelectedDate of today that the add intent carries.
		pickDate(activity, R.id.txtFromTime, day(-1));
		activity.findViewById(R.id.txtDone).performClick();
		assertEquals("You can't select previous date, please select date proper",
				ShadowToast.getTextOfLatestToast());
		assertTrue(new GardeBexDataProvider(context).getShiftData().isEmpty());
		// The screen stays for the date to be corrected.
		assertFalse(activity.isFinishing());

		// A To date before the From date.
		ShadowToast.reset();
		// The toast record was reset just above, so the next assertion sees only a toast from this
		// attempt.
		activity = open(null);
		pickDate(activity, R.id.txtFromTime, day(2));
		pickDate(activity, R.id.txtToTime, day(1));
		activity.findViewById(R.id.txtDone).performClick();
		assertEquals("You can't select previous date, please select date proper",
				ShadowToast.getTextOfLatestToast());
		assertTrue(new GardeBexDataProvider(context).getShiftData().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void editFillsScreenAndUpdatesRow() {
		addShift(1);
		// Opening with id 1 must fill the fields from the stored row.
		AddShiftActivity activity = open("1");
		assertEquals("City Hospital",
				((EditText) activity.findViewById(R.id.txtFacility)).getText().toString());
		assertEquals("Ward 4", ((EditText) activity.findViewById(R.id.txtNotes)).getText().toString());
		assertEquals("01:30 PM to 10:00 PM",
				((TextView) activity.findViewById(R.id.txtSelectedValueShiftTime)).getText().toString());
		assertEquals("15 minutes before",
				((TextView) activity.findViewById(R.id.txtAlertSelected)).getText().toString());

		// radioMoon switches the shift to night; the row is then updated in place, so there is
		// still one row, now with the night start.
		activity.findViewById(R.id.radioMoon).performClick();
		((EditText) activity.findViewById(R.id.txtNotes)).setText("Ward 7");
		activity.findViewById(R.id.txtDone).performClick();

		ArrayList<HashMap<String, String>> rows = new GardeBexDataProvider(context).getShiftData();
		assertEquals(1, rows.size());
		assertEquals("Ward 7", rows.get(0).get("notes"));
		assertEquals("night", rows.get(0).get("shiftPortion"));
		assertEquals("21:30", rows.get(0).get("shiftTimeStart"));
		assertEquals("City Hospital", rows.get(0).get("facility"));
	}

	@Test
	public void deleteRemovesRowAndAlarm() {
		addShift(1);
		assertEquals(1, alarms().size());
		AddShiftActivity activity = open("1");
		activity.findViewById(R.id.txtDeleteShift).performClick();
		assertTrue(new GardeBexDataProvider(context).getShiftData().isEmpty());
		assertTrue(alarms().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedWritesEndTheirTransaction() {
		GardeBexDataProvider provider = new GardeBexDataProvider(context);
		// The Shift table is created first, so the update below fails on its unknown column rather
		// than on a missing table.
		provider.createTrackTable("Shift");
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("noSuchColumn", "x");
		// After each failing call the shared database must be left outside a transaction.
		provider.UpdateRow("Shift", row, "1");
		assertFalse(IjoomerDataHelper.getInstance(context).getDB().inTransaction());
		provider.UpdateRowForEvent("Event", row, "1");
		assertFalse(IjoomerDataHelper.getInstance(context).getDB().inTransaction());
		// Deleting from a table that does not exist is the third failing write.
		provider.deleteRow("NoSuchTable", "1");
		assertFalse(IjoomerDataHelper.getInstance(context).getDB().inTransaction());
	}

	/** Opens DefaultTimeActivity from the add screen and sets night from 10:15 PM to 06:45 AM. */
	private DefaultTimeActivity setNightTimes(AddShiftActivity activity) {
		activity.findViewById(R.id.txtDefaultTime).performClick();
		// txtDefaultTime starts DefaultTimeActivity, and its intent is taken from the add screen's
		// record.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DefaultTimeActivity times = Robolectric.buildActivity(DefaultTimeActivity.class, intent)
				.setup().get();
		times.findViewById(R.id.radioMoon).performClick();
		TimePicker start = (TimePicker) times.findViewById(R.id.timePickerStart);
		TimePicker end = (TimePicker) times.findViewById(R.id.timePickerEnd);
		// TimePicker hours run from 0 to 23, so 22 is 10 PM and 6 is 6 AM.
		start.setCurrentHour(22);
		start.setCurrentMinute(15);
		end.setCurrentHour(6);
		end.setCurrentMinute(45);
		return times;
	}

	@Test
	public void defaultTimesApplyToNewShifts() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AddShiftActivity activity = open(null);
		pickDate(activity, R.id.txtFromTime, day(1));
		pickDate(activity, R.id.txtToTime, day(1));
		activity.findViewById(R.id.radioMoon).performClick();

		DefaultTimeActivity times = setNightTimes(activity);
		// Cancel closes the screen without writing, so no night key exists yet.
		times.findViewById(R.id.txtCancel).performClick();
		assertTrue(times.isFinishing());
		assertFalse(prefs.contains("nightStartHour"));

		times = setNightTimes(activity);
		// Done writes all four night keys to the default preferences.
		times.findViewById(R.id.txtDone).performClick();
		assertTrue(times.isFinishing());
		assertEquals(22, prefs.getInt("nightStartHour", 0));
		assertEquals(15, prefs.getInt("nightStartMin", 0));
		assertEquals(6, prefs.getInt("nightEndHour", 0));
		assertEquals(45, prefs.getInt("nightEndMin", 0));

		// Back on the screen, the night shift takes its new default times.
		controller.pause().resume();
		// After pause and resume, the screen reads the saved night defaults.
		assertEquals("10:15 PM to 06:45 AM",
				((TextView) activity.findViewById(R.id.txtSelectedValueShiftTime)).getText().toString());
		activity.findViewById(R.id.txtDone).performClick();
		HashMap<String, String> row = new GardeBexDataProvider(context).getShiftData().get(0);
		// Stored hours are unpadded, so 06:45 is stored as 6 : 45.
		assertEquals("22 : 15", row.get("shiftTimeStart"));
		assertEquals("6 : 45", row.get("shiftTimeEnd"));
	}

	@Test
	public void shiftAlarmPostsNotification() {
		Intent intent = new Intent(context, AlarmServiceForShift.class);
		intent.putExtra("startTime", "01:30 PM");
		intent.putExtra("endTime", "10:00 PM");
		// The service is started directly with the extras an alarm carries; startCommand passes
		// flags 0 and start id 1.
		Robolectric.buildService(AlarmServiceForShift.class, intent).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 1.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Nurse diary shift time 01:30 PM to 10:00 PM",
				shadowOf(notification).getContentTitle().toString());
		assertEquals("Nurse diary shift time 01:30 PM to 10:00 PM",
				notification.tickerText.toString());
		// The sound is checked only by the last segment of its URI.
		assertTrue(notification.sound.toString().endsWith("/2131034112"));
		// Tapping the notification opens CalendarView with FROM set to notification.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CalendarView.class.getName(), open.getComponent().getClassName());
		assertEquals("notification", open.getStringExtra("FROM"));
	}
}
