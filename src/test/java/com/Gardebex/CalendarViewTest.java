/*
 * Robolectric tests of CalendarView that put shifts straight into the Shift table, start the
 * activity, then read the grid, the day dialog and the intents it starts. Cells are found by the
 * first line of their text, so the tests rely on the day number coming first and on the weekday
 * row being the grid's first child. Each shift is stored in the current month, so the grid shows
 * it without paging. AddShiftActivity is started from the captured intents to check which header
 * each one selects.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Gardebex.caching.GardeBexDataProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	/** The displayed (current) month as stored, unpadded: yyyy-M- */
	private String monthPrefix;

	@Before
	public void setUp() throws Exception {
		FreshProcess.start();
		// These fields are static. With isFromShiftForMonth left true by an earlier test, onResume
		// would move the grid to month ConstantData.month - 1 instead of opening on today's month.
		ConstantData.isFromShiftForMonth = false;
		ConstantData.month = 0;
		Calendar today = Calendar.getInstance();
		// Built the way showDayOptions builds SelectedDate, without zero padding: in the fifth
		// month the prefix ends in -5-, and day 8 is stored as ...-5-8.
		monthPrefix = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-";
	}

	@Test
	public void monthShowsEachShiftOnItsDays() {
		// 8 to 10 of this month: unpadded, "-8" sorts after "-10" as text.
		storeShift("1", "8", "10", "night");
		// Day 10 holds both shifts. The cell lists night before morning, which is the order the
		// two rows were stored in.
		storeShift("2", "10", "10", "morning");

		// setup() runs the activity through onResume, so the grid is drawn from the rows just
		// stored.
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class).setup().get();

		// Days 7 and 11 lie just outside the span. Days 8 and 10 show that both ends count,
		// because shiftsOn keeps a day that is neither before fromData nor after toData.
		assertEquals("7", dayCell(calendar, 7).getText().toString());
		assertEquals("8\nnight", dayCell(calendar, 8).getText().toString());
		assertEquals("9\nnight", dayCell(calendar, 9).getText().toString());
		assertEquals("10\nnight\nmorning", dayCell(calendar, 10).getText().toString());
		assertEquals("11", dayCell(calendar, 11).getText().toString());
	}

	@Test
	public void dayDialogOpensAddAndEditShift() {
		storeShift("5", "12", "12", "afternoon");
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class).setup().get();
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

		// Day 8 has no shift, so the dialog holds only the three fixed items, and item 0 is Add
		// Shift.
		dayCell(calendar, 8).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent add = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AddShiftActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add", add.getStringExtra("from"));
		assertEquals(monthPrefix + "8", add.getStringExtra("SelectedDate"));
		assertEquals(month, add.getIntExtra("displayMonth", 0));
		assertEquals("Add Shift", headerOf(add));

		dayCell(calendar, 12).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Day 12 has one shift. Its edit item follows the three fixed items at index 3, and which
		// - 3 maps it back to dayShifts index 0, whose shiftId is 5.
		assertEquals("Edit Shift (afternoon)", shadowOf(dialog).getItems()[3].toString());
		shadowOf(dialog).clickOnItem(3);
		Intent edit = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AddShiftActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("from"));
		assertEquals("5", edit.getStringExtra("SHIFT_ID"));
		assertEquals("Edit Shift", headerOf(edit));
	}

	@Test
	public void backFromAListShowsItsMonthInItsYear() throws Exception {
		ActivityController<CalendarView> controller = Robolectric.buildActivity(CalendarView.class).setup();
		CalendarView calendar = controller.get();
		TextView txtMonth = (TextView) calendar.findViewById(R.id.txtMonth);
		String thisMonth = new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime());

		// The month screen is paged a year on; each list opens on the selected day, today, and is
		// cancelled.
		for (int button : new int[] { R.id.btnMonth, R.id.btnDay }) {
			for (int month = 0; month < 12; month++) {
				// Twelve presses page the grid to the same month a year later. selectedDay stays
				// today, since no day was tapped.
				calendar.findViewById(R.id.btnNext).performClick();
			}
			calendar.findViewById(button).performClick();
			Intent list = shadowOf(calendar).getNextStartedActivity();
			// Stopping the calendar before the list screen runs, and restarting it afterwards,
			// replays leaving and coming back, so onResume runs again.
			controller.pause().stop();
			Activity screen = Robolectric.buildActivity(
					Class.forName(list.getComponent().getClassName()).asSubclass(Activity.class), list).setup().get();
			screen.findViewById(R.id.txtCancel).performClick();
			controller.restart().resume();
			// The title matches only if cancelling the list leaves isFromShiftForMonth set with a
			// month. onResume then moves the grid to that month in selectedDay's year, which is
			// this year rather than the year paged to.
			assertEquals(thisMonth, txtMonth.getText().toString());
		}
	}

	@Test
	public void pushAndShiftAlarmShowTheirMessage() {
		Robolectric.buildActivity(CalendarView.class, new Intent(RuntimeEnvironment.getApplication(), CalendarView.class)
				.putExtra("FROM", "push").putExtra("header", "Nurse Diary").putExtra("message", "Staff meeting at 9")).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nurse Diary", shadowOf(dialog).getTitle().toString());
		assertEquals("Staff meeting at 9", shadowOf(dialog).getMessage().toString());

		// No header extra is sent here, so only the message, taken from showLabel, is checked.
		Robolectric.buildActivity(CalendarView.class, new Intent(RuntimeEnvironment.getApplication(), CalendarView.class)
				.putExtra("FROM", "notification").putExtra("showLabel", "Nurse diary shift time 07:00 to 15:30")).setup();
		assertEquals("Nurse diary shift time 07:00 to 15:30", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Stores a shift of this month the way AddShiftActivity does. */
	private void storeShift(String shiftId, String fromDay, String toDay, String portion) {
		GardeBexDataProvider dataProvider = new GardeBexDataProvider(RuntimeEnvironment.getApplication());
		// The database helper's onCreate makes no tables, so the Shift table is created here
		// before the row is inserted.
		dataProvider.createTrackTable("Shift");
		HashMap<String, String> shift = new HashMap<String, String>();
		shift.put("shiftId", shiftId);
		shift.put("fromData", monthPrefix + fromDay);
		shift.put("toData", monthPrefix + toDay);
		shift.put("shiftPortion", portion);
		shift.put("isAlarm", "no");
		shift.put("shiftTimeStart", "07:00");
		shift.put("shiftTimeEnd", "15:30");
		shift.put("shiftAlert", "At time");
		shift.put("facility", "");
		shift.put("notes", "");
		dataProvider.InsertRow("Shift", shift);
	}

	/** The cell of the calendarGrid whose first line is the day's number. */
	private TextView dayCell(CalendarView calendar, int day) {
		LinearLayout grid = (LinearLayout) calendar.findViewById(R.id.calendarGrid);
		// Row 0 holds the weekday names, so the search starts at the first week row. Blank cells
		// have empty text and never match.
		for (int row = 1; row < grid.getChildCount(); row++) {
			LinearLayout week = (LinearLayout) grid.getChildAt(row);
			for (int cell = 0; cell < week.getChildCount(); cell++) {
				TextView txtDay = (TextView) week.getChildAt(cell);
				if (txtDay.getText().toString().split("\n")[0].equals(String.valueOf(day))) {
					return txtDay;
				}
			}
		}
		// Fails the test when no cell starts with the number, for example day 31 in a 30-day
		// month.
		throw new AssertionError("No cell for day " + day);
	}

	private String headerOf(Intent intent) {
		AddShiftActivity addShift = Robolectric.buildActivity(AddShiftActivity.class, intent).setup().get();
		return ((TextView) addShift.findViewById(R.id.txtHeaderShiftLabel)).getText().toString();
	}
}
