/*
 * Drives the event screens under Robolectric against a local content resolver and checks what ends
 * up in the calendar, reminder and alarm stores. Each test seeds calendars with addCalendar, or an
 * event with insertEvent, then builds AddEventActivity from addIntent or editIntent and fills in
 * its fields. The alert and calendar pickers are separate activities: follow reaches them and
 * pickRow answers them, and then the add screen is restarted and resumed to show the pick. Times
 * are compared as whole minutes from at, and always on tomorrow, so short alerts fall in the
 * future. ConstantData statics carry picks between screens, so setUp resets them before each test.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import server.PlannerApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	/**
	 * Stopped in tearDown, so each test works against its own prepared server.
	 */
	private PlannerApiServer server;
	private ContentResolver resolver;
	/**
	 * The day every event is placed on; setUp sets it to now plus one date unit, and the hour and
	 * minute then come from at or from the pickers.
	 */
	private Calendar tomorrow;

	@Before
	public void setUp() throws Exception {
		server = Phone.prepare(new File("stubs/data"));
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// These statics are shared by the add screen and its pickers and outlive a single test, so
		// they are put back to their starting values before any screen is built.
		ConstantData.alertValue = "Alert";
		ConstantData.calendarValue = "Other Calendars";
		ConstantData.calId = "";
		ConstantData.isFromAlertAct = false;
		ConstantData.isFromCalendar = false;
		ConstantData.isFromDelete = false;
		tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addEventThroughItsScreens() throws Exception {
		// Two calendars are added so the calendar list offers a real choice; only Personal's id is
		// kept, to check the saved event.
		long personal = addCalendar("Personal", 1);
		addCalendar("Nurse Diary", 1);
		ActivityController<AddEventActivity> controller = Robolectric.buildActivity(AddEventActivity.class,
				addIntent()).setup();
		AddEventActivity add = controller.get();
		((EditText) add.findViewById(R.id.txtTitle)).setText("Team meeting");
		pickDateTime(add.findViewById(R.id.txtStartsDate), 10, 0);
		pickDateTime(add.findViewById(R.id.txtEndDate), 11, 30);

		// Each picker is its own activity: follow stops the add screen and starts the list,
		// pickRow taps a row that finishes the list, and restart().resume() brings the add screen
		// back so the picked label can be asserted.
		add.findViewById(R.id.alertLayout).performClick();
		pickRow(follow(controller), "15 minutes before");
		controller.restart().resume();
		add.findViewById(R.id.calendarLayout).performClick();
		pickRow(follow(controller), "Personal");
		controller.restart().resume();
		assertEquals("15 minutes before", text(add, R.id.txtSelectedValueAlert));
		assertEquals("Personal", text(add, R.id.txtSelectedValueCalendar));

		// Done saves and finishes; the stored times are milliseconds, divided by 60000 to compare
		// with at, so tomorrow 10:00 and 11:30 come out exactly 90 minutes apart.
		add.findViewById(R.id.txtDone).performClick();
		assertTrue(add.isFinishing());
		Cursor event = resolver.query(Events.CONTENT_URI, new String[] { "_id", "title", "dtstart", "dtend",
				"calendar_id" }, null, null, null);
		assertEquals(1, event.getCount());
		event.moveToFirst();
		assertEquals("Team meeting", event.getString(1));
		assertEquals(at(tomorrow, 10, 0), event.getLong(2) / 60000);
		assertEquals(at(tomorrow, 11, 30), event.getLong(3) / 60000);
		assertEquals(personal, event.getLong(4));
		// The chosen "15 minutes before" must be stored as a single reminder row of 15 minutes.
		assertEquals(15, reminderMinutes(event.getLong(0)));
		event.close();
	}

	@Test
	public void addEventRefusesMissingTitleAndEndBeforeStart() throws Exception {
		addCalendar("Personal", 1);
		AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, addIntent()).setup().get();
		// Done with an empty title only shows a toast.
		add.findViewById(R.id.txtDone).performClick();
		assertEquals("Please fill required fields", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.txtTitle)).setText("Team meeting");
		pickDateTime(add.findViewById(R.id.txtStartsDate), 10, 0);
		// An end of 9:00 before a 10:00 start is refused with a dialog; the screen stays open and
		// no event row is written.
		pickDateTime(add.findViewById(R.id.txtEndDate), 9, 0);
		add.findViewById(R.id.txtDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Event Alert", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Cannot add an event due to "));
		assertFalse(add.isFinishing());
		assertEquals(0, count(Events.CONTENT_URI));
	}

	@Test
	public void editEventShowsItAndSavesChanges() throws Exception {
		long personal = addCalendar("Personal", 1);
		addCalendar("Work", 1);
		// The event is written straight to the resolver with a 15-minute reminder, so the edit
		// screen must read both the title and the alert label back from the stores.
		long id = insertEvent(resolver, personal, "Team meeting", tomorrow, 10, 0, 11, 0);
		ActivityController<AddEventActivity> controller = Robolectric.buildActivity(AddEventActivity.class,
				editIntent(id, "3")).setup();
		AddEventActivity edit = controller.get();
		assertEquals("Team meeting", text(edit, R.id.txtTitle));
		assertEquals("15 minutes before", text(edit, R.id.txtSelectedValueAlert));

		// Done on the calendar list without a tap keeps the event's calendar.
		edit.findViewById(R.id.calendarLayout).performClick();
		// follow opens the calendar list that the click started; the list's own Done is clicked
		// instead of a row.
		follow(controller).findViewById(R.id.txtDone).performClick();
		controller.restart().resume();
		assertEquals("Personal", text(edit, R.id.txtSelectedValueCalendar));

		((EditText) edit.findViewById(R.id.txtTitle)).setText("Ward meeting");
		// Only the title changes; start, calendar and the single reminder must survive the save,
		// and saving leaves exactly one alarm, at start minus 15 minutes.
		edit.findViewById(R.id.txtDone).performClick();
		Cursor event = resolver.query(Events.CONTENT_URI, new String[] { "title", "dtstart", "calendar_id" },
				"_id = " + id, null, null);
		event.moveToFirst();
		assertEquals("Ward meeting", event.getString(0));
		assertEquals(at(tomorrow, 10, 0), event.getLong(1) / 60000);
		assertEquals(personal, event.getLong(2));
		event.close();
		assertEquals(15, reminderMinutes(id));
		assertEquals(Arrays.asList(at(tomorrow, 10, 0) - 15), alarmMinutes());
	}

	@Test
	public void eachEventWithAFutureAlertHasItsOwnAlarmUntilDeleted() throws Exception {
		// One calendar is enough, since the alerts are what is under test.
		addCalendar("Personal", 1);
		addEvent("Ward meeting", 10, "15 minutes before");
		addEvent("Staff training", 14, "1 hour before");
		// The week alert for tomorrow 16:00 would fire six days ago, so it gets no alarm; only the
		// other two are expected, earliest first: 10:00 minus 15 minutes, then 14:00 minus 60.
		addEvent("Audit", 16, "1 week before");
		assertEquals(3, count(Events.CONTENT_URI));
		assertEquals(Arrays.asList(at(tomorrow, 10, 0) - 15, at(tomorrow, 14, 0) - 60), alarmMinutes());
		// The earliest pending alarm must target AlarmService.
		assertEquals(AlarmService.class.getName(), shadowOf(shadowOf(alarmManager()).peekNextScheduledAlarm()
				.operation).getSavedIntent().getComponent().getClassName());

		Cursor training = resolver.query(Events.CONTENT_URI, new String[] { "_id" }, "title = ?",
				new String[] { "Staff training" }, null);
		training.moveToFirst();
		// Deleting through the edit screen at access level 3 must cancel only that event's alarm
		// and leave the other one.
		Robolectric.buildActivity(AddEventActivity.class, editIntent(training.getLong(0), "3")).setup().get()
				.findViewById(R.id.txtDeleteEvent).performClick();
		training.close();
		assertEquals(Arrays.asList(at(tomorrow, 10, 0) - 15), alarmMinutes());
	}

	/** Adds tomorrow's event from hour:00 to 23:00 with that alert, through the add screen and the alert list. */
	private void addEvent(String title, int hour, String alert) throws Exception {
		// Each call builds its own add screen and destroys it at the end, so the three events in a
		// test never share an activity.
		ActivityController<AddEventActivity> controller = Robolectric.buildActivity(AddEventActivity.class,
				addIntent()).setup();
		AddEventActivity add = controller.get();
		((EditText) add.findViewById(R.id.txtTitle)).setText(title);
		pickDateTime(add.findViewById(R.id.txtStartsDate), hour, 0);
		pickDateTime(add.findViewById(R.id.txtEndDate), 23, 0);
		add.findViewById(R.id.alertLayout).performClick();
		pickRow(follow(controller), alert);
		controller.restart().resume();
		add.findViewById(R.id.txtDone).performClick();
		controller.pause().stop().destroy();
	}

	private AlarmManager alarmManager() {
		// The shadow of this service records every alarm that is set, and alarmMinutes reads those
		// records.
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The minutes of the scheduled alarms, earliest first. */
	private List<Long> alarmMinutes() {
		List<Long> minutes = new ArrayList<Long>();
		// Trigger times are milliseconds; dividing by 60000 gives the same minute scale as at, and
		// sorting makes the list independent of the order the app set the alarms in.
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			minutes.add(alarm.triggerAtTime / 60000);
		}
		Collections.sort(minutes);
		return minutes;
	}

	@Test
	public void deleteEventOnlyAtAccessLevelThree() throws Exception {
		long id = insertEvent(resolver, addCalendar("Personal", 1), "Team meeting", tomorrow, 10, 0, 11, 0);
		// Access level "0" gets a toast and the row stays; a new screen at "3" deletes the row and
		// finishes.
		AddEventActivity edit = Robolectric.buildActivity(AddEventActivity.class, editIntent(id, "0")).setup().get();
		edit.findViewById(R.id.txtDeleteEvent).performClick();
		assertEquals("This event is not public, you can not delete it", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(Events.CONTENT_URI));

		edit = Robolectric.buildActivity(AddEventActivity.class, editIntent(id, "3")).setup().get();
		edit.findViewById(R.id.txtDeleteEvent).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(0, count(Events.CONTENT_URI));
	}

	@Test
	public void calendarSelectionListsVisibleCalendars() throws Exception {
		// With no calendar rows, the list screen only shows a toast.
		Robolectric.buildActivity(CalendarSelectionActivity.class, new Intent()).setup();
		assertEquals("Calendar not synced with device, please go to settings and sync first",
				ShadowToast.getTextOfLatestToast());

		addCalendar("Personal", 1);
		// VISIBLE 0 keeps a calendar out of the list, so three calendars give two rows.
		addCalendar("Hidden", 0);
		long work = addCalendar("Work", 1);
		CalendarSelectionActivity select = Robolectric.buildActivity(CalendarSelectionActivity.class,
				new Intent().putExtra("from", "addEvent")).setup().get();
		// The main looper is idled before counting, so work posted during setup has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, select.getListView().getAdapter().getCount());
		// Tapping a row finishes the list and leaves its name, and its id as a string, in
		// ConstantData for the add screen.
		pickRow(select, "Work");
		assertTrue(select.isFinishing());
		assertEquals("Work", ConstantData.calendarValue);
		assertEquals(String.valueOf(work), ConstantData.calId);
	}

	/** Inserts an event and its 15-minute reminder the way AddEventActivity does; returns its id. */
	static long insertEvent(ContentResolver resolver, long calendarId, String title, Calendar day, int startHour,
			int startMinute, int endHour, int endMinute) {
		ContentValues values = new ContentValues();
		// Start and end are stored in milliseconds at whole minutes, the scale the tests read back
		// as getLong / 60000.
		values.put(Events.DTSTART, at(day, startHour, startMinute) * 60000);
		values.put(Events.DTEND, at(day, endHour, endMinute) * 60000);
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, "");
		values.put(Events.CALENDAR_ID, calendarId);
		values.put(Events.ALL_DAY, false);
		values.put(Events.EVENT_LOCATION, "");
		values.put(Events.ACCESS_LEVEL, Events.ACCESS_PUBLIC);
		// HAS_ALARM with one 15-minute METHOD_ALERT reminder is what the edit screen shows as "15
		// minutes before".
		values.put(Events.HAS_ALARM, true);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		// The new row's id is the last path segment of the URI that insert returns; it links the
		// reminder to the event.
		long id = Long.parseLong(resolver.insert(Events.CONTENT_URI, values).getLastPathSegment());
		ContentValues reminder = new ContentValues();
		reminder.put(Reminders.EVENT_ID, id);
		reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		reminder.put(Reminders.MINUTES, 15);
		resolver.insert(Reminders.CONTENT_URI, reminder);
		return id;
	}

	/** The minute (millis / 60000) of that day at that time. */
	static long at(Calendar day, int hour, int minute) {
		// Works on a clone, so the caller's Calendar, such as the shared tomorrow, is not moved.
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are cleared so the division is exact: 10:00 becomes a whole
		// number of minutes since the epoch, and multiplying by 60000 gives its milliseconds back.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 60000;
	}

	private Intent addIntent() {
		// SelectedDate is year-month-day without padding; Calendar.MONTH counts from zero, hence
		// the plus one, so March is sent as 3.
		return new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class)
				.putExtra("fromEvent", "addEvent")
				.putExtra("SelectedDate", tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-"
						+ tomorrow.get(Calendar.DAY_OF_MONTH));
	}

	/** As the event lists open an event. */
	private Intent editIntent(long id, String accessLevel) {
		// The flag is set as a side effect when the intent is built, so it is already true when
		// the edit screen is created.
		ConstantData.isFromCalendar = true;
		return new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class)
				.putExtra("EVENT_ID", String.valueOf(id)).putExtra("fromEvent", "editEvent")
				.putExtra("SelectedDate", "").putExtra("AccessLevel", accessLevel);
	}

	private long addCalendar(String name, int visible) {
		ContentValues values = new ContentValues();
		values.put(Calendars.NAME, name);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		values.put(Calendars.VISIBLE, visible);
		// Returns the new calendar's row id, parsed from the inserted URI.
		return Long.parseLong(resolver.insert(Calendars.CONTENT_URI, values).getLastPathSegment());
	}

	/** Opens the date dialog from field, sets tomorrow at hour:minute on its pickers and clicks Set. */
	private void pickDateTime(View field, int hour, int minute) {
		// The click opens a dialog whose DateTimePicker has a DatePicker as first child and a
		// TimePicker as second; the date is always tomorrow, and only hour and minute vary.
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		((TimePicker) picker.getChildAt(1)).setHour(hour);
		((TimePicker) picker.getChildAt(1)).setMinute(minute);
		dialog.findViewById(R.id.SetDateTime).performClick();
	}

	/** Starts the activity the controller's activity started, after stopping that one. */
	private Activity follow(ActivityController<? extends Activity> controller) throws Exception {
		// Reads the intent the current activity started, then pauses and stops that activity as
		// the platform does when another screen covers it; the caller must restart and resume the
		// controller to return to it.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause().stop();
		// The target class is loaded from the intent's component name, and the main looper is
		// idled so work the new screen posted during setup has run before its rows are read.
		Activity activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the row of a picker list showing that text. */
	private void pickRow(Activity picker, String label) {
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// Without an exact measure and layout the ListView has no child views; a height of 4000
		// pixels lays out every row of these short lists.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched by their txtTime text; a tap must finish the picker, and a label
			// with no row fails the test.
			if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtTime)).getText().toString())) {
				list.getChildAt(i).performClick();
				assertTrue(picker.isFinishing());
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private long reminderMinutes(long eventId) {
		Cursor reminder = resolver.query(Reminders.CONTENT_URI, new String[] { "minutes" }, "event_id = " + eventId,
				null, null);
		// Exactly one reminder per event is expected, so a duplicate reminder fails here.
		assertEquals(1, reminder.getCount());
		reminder.moveToFirst();
		long minutes = reminder.getLong(0);
		reminder.close();
		return minutes;
	}

	private int count(android.net.Uri uri) {
		// Counts every row of the table, closing the cursor after reading.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
