/*
 * Robolectric tests of the month, week, day and single-day event lists, which read a visible
 * Personal calendar in the calendar provider. setUp inserts one Team meeting event, starting at
 * 10:00, on a Wednesday of next week and keeps its id. Each test opens a list on that date, reads
 * the page the pager shows through the activity's static viewPager field, scrolls the ListView to
 * the day's row, and taps the event to check the edit intent.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;
import server.PlannerApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	private PlannerApiServer server;
	private Calendar day;
	private String date;
	private long calendarId;
	private long eventId;

	@Before
	public void setUp() throws Exception {
		// Phone.prepare is given the stubs/data folder and returns the server that tearDown stops.
		server = Phone.prepare(new File("stubs/data"));
		ConstantData.isFromCalendar = false;
		// Wednesday of next week: mid-week, so it is on the week page whatever the first day.
		day = Calendar.getInstance();
		// Adding seven days first moves into next week, and setting DAY_OF_WEEK then stays inside
		// that week as the locale counts it. With Sunday first, a Friday plus seven is the next
		// Friday, and Wednesday is the day two days before it.
		day.add(Calendar.DATE, 7);
		day.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		// Zero-padded, like CalendarView.formatDate, which is the form CURRENTDATE arrives in.
		date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		ContentValues calendar = new ContentValues();
		calendar.put(Calendars.NAME, "Personal");
		calendar.put(Calendars.VISIBLE, 1);
		// The URI the provider returns ends in the new calendar's id, which the events are filed
		// under.
		calendarId = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Calendars.CONTENT_URI, calendar).getLastPathSegment());
		eventId = EventTest.insertEvent(RuntimeEnvironment.getApplication().getContentResolver(), calendarId,
				"Team meeting", day, 10, 0, 11, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void monthListShowsEventAndOpensIt() {
		Activity month = Robolectric.buildActivity(EventDetailActivity.class, new Intent()
				.putExtra("CURRENTDATE", date).putExtra("CURRENT_MONTH", day.get(Calendar.MONTH) + 1)).setup().get();
		View page = currentPage(EventDetailActivity.viewPager);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(day.getTime()),
				((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		// Month rows start with day 1 at row 0, so the day's row is its day of month minus one.
		tapEvent(month, page, day.get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Test
	public void weekListShowsEventAndOpensIt() {
		Activity week = Robolectric.buildActivity(EventDetailWeekActivity.class, new Intent()
				.putExtra("CURRENTDATE", date)).setup().get();
		// Row index example: with Sunday first, a Wednesday gives (4 - 1 + 6) % 7 = 2, after
		// Monday and Tuesday. With Monday first it gives (4 - 2 + 6) % 7 = 1.
		View page = currentPage(EventDetailWeekActivity.viewPager);
		// The week page lists the seven days after the first day of the week.
		tapEvent(week, page, (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 6) % 7);
	}

	@Test
	public void dayListShowsEventAndOpensIt() {
		Activity dayList = Robolectric.buildActivity(EventDetailDayActivity.class, new Intent()
				.putExtra("CURRENTDATE", date)).setup().get();
		View page = currentPage(EventDetailDayActivity.viewPager);
		assertEquals(ConstantData.changeDateFormat(date), ((TextView) page.findViewById(R.id.txtTitle)).getText()
				.toString());
		tapEvent(dayList, page, 0);
	}

	@Test
	public void currentDayListShowsEventAndOpensIt() {
		Activity oneDay = Robolectric.buildActivity(EventDetailCurrentDayActivity.class, new Intent()
				.putExtra("CURRENTDATE", date)).setup().get();
		// This screen has no pager, so the list is searched from the window's decor view.
		tapEvent(oneDay, oneDay.getWindow().getDecorView(), 0);
	}

	@Test
	public void arrowsPageTheMonths() {
		Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("CURRENTDATE", date)
				.putExtra("CURRENT_MONTH", day.get(Calendar.MONTH) + 1)).setup();
		ViewPager pager = EventDetailActivity.viewPager;
		int start = pager.getCurrentItem();
		currentPage(pager).findViewById(R.id.btnNext).performClick();
		assertEquals(start + 1, pager.getCurrentItem());
		currentPage(pager).findViewById(R.id.btnPrevious).performClick();
		// One Next press and then two Previous presses end one page before the start, so the pager
		// needs a page on each side of the opening month.
		currentPage(pager).findViewById(R.id.btnPrevious).performClick();
		assertEquals(start - 1, pager.getCurrentItem());
	}

	@Test
	public void listsShowTheirPageAgainWhenRecreated() {
		Intent intent = new Intent().putExtra("CURRENTDATE", date).putExtra("CURRENT_MONTH", day.get(Calendar.MONTH) + 1);
		// recreate() destroys the activity and builds a new one, so each list must open again on
		// the same page and row.
		Activity month = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().recreate().get();
		tapEvent(month, currentPage(EventDetailActivity.viewPager), day.get(Calendar.DAY_OF_MONTH) - 1);
		Activity week = Robolectric.buildActivity(EventDetailWeekActivity.class, intent).setup().recreate().get();
		tapEvent(week, currentPage(EventDetailWeekActivity.viewPager),
				(day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 6) % 7);
		Activity dayList = Robolectric.buildActivity(EventDetailDayActivity.class, intent).setup().recreate().get();
		tapEvent(dayList, currentPage(EventDetailDayActivity.viewPager), 0);
	}

	@Test
	public void allDayEventIsOnItsDayWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// All-day events are stored from midnight UTC to the next.
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			ContentValues event = new ContentValues();
			event.put(Events.CALENDAR_ID, calendarId);
			event.put(Events.TITLE, "Holiday");
			event.put(Events.ALL_DAY, 1);
			// For a date D, DTSTART is D at 00:00 UTC, which is 19:00 or 20:00 of the day before
			// in New York. DTEND is 24 hours later.
			event.put(Events.DTSTART, utc.parse(date).getTime());
			event.put(Events.DTEND, utc.parse(date).getTime() + 24 * 60 * 60 * 1000);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, event);
			Intent intent = new Intent().putExtra("CURRENTDATE", date).putExtra("CURRENT_MONTH", day.get(Calendar.MONTH) + 1);
			Robolectric.buildActivity(EventDetailActivity.class, intent).setup();
			// The check uses contains rather than equals, because Team meeting is on the same day
			// and the row holds both titles.
			assertTrue(titles(currentPage(EventDetailActivity.viewPager), day.get(Calendar.DAY_OF_MONTH) - 1).contains("Holiday"));
			Robolectric.buildActivity(EventDetailWeekActivity.class, intent).setup();
			assertTrue(titles(currentPage(EventDetailWeekActivity.viewPager),
					(day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 6) % 7).contains("Holiday"));
			Robolectric.buildActivity(EventDetailDayActivity.class, intent).setup();
			assertTrue(titles(currentPage(EventDetailDayActivity.viewPager), 0).contains("Holiday"));
			Activity oneDay = Robolectric.buildActivity(EventDetailCurrentDayActivity.class, intent).setup().get();
			assertTrue(titles(oneDay.getWindow().getDecorView(), 0).contains("Holiday"));
		} finally {
			// Restores the default zone even when the test fails, since every later test in the
			// process shares it.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dayAndWeekListsOpenOnTheSelectedDayInLongYears() {
		Robolectric.buildActivity(EventDetailDayActivity.class, new Intent().putExtra("CURRENTDATE", "2024-12-31")).setup();
		assertEquals(ConstantData.changeDateFormat("2024-12-31"),
				((TextView) currentPage(EventDetailDayActivity.viewPager).findViewById(R.id.txtTitle)).getText().toString());
		Robolectric.buildActivity(EventDetailWeekActivity.class, new Intent().putExtra("CURRENTDATE", "2022-12-28")).setup();
		// The week holding 2022-12-28 is numbered 53 when weeks start on Sunday and week 1 holds
		// January 1, because that year begins on a Saturday.
		assertEquals("53 Week of 2022",
				((TextView) currentPage(EventDetailWeekActivity.viewPager).findViewById(R.id.txtTitle)).getText().toString());
	}

	private View currentPage(ViewPager pager) {
		// Runs the main looper's queued work first, so the pager has built its current page before
		// the fragment is asked for.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/**
	 * Finds the event in the list of the page, scrolled to the row that should hold it, taps it and
	 * checks the edit screen is asked for with the event.
	 */
	private void tapEvent(Activity activity, View page, int row) {
		ViewGroup events = events(page, row);
		// Exactly one child is expected, because Team meeting is the only event stored for that
		// day in the tests that call this.
		assertEquals(1, events.getChildCount());
		View event = events.getChildAt(0);
		assertEquals("Team meeting", ((TextView) event.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("10:00 AM", ((TextView) event.findViewById(R.id.txtStartDate)).getText().toString());
		event.performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddEventActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("editEvent", edit.getStringExtra("fromEvent"));
		// EVENT_ID is sent as text, so the stored long id is compared as a string.
		assertEquals(String.valueOf(eventId), edit.getStringExtra("EVENT_ID"));
		assertEquals("3", edit.getStringExtra("AccessLevel"));
	}

	/** The events of the row that should hold the day, its header checked when it shows. */
	private ViewGroup events(View page, int row) {
		ListView list = (ListView) page.findViewById(R.id.lstEvent);
		// A ListView only has child views for visible rows, so the row is scrolled into view and
		// laid out before it is read.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count from the first visible row: row 12, with row 10 as the first visible
		// row, is child 2.
		View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
		TextView header = (TextView) rowView.findViewById(R.id.txtHeaderDate);
		if (header.getVisibility() == View.VISIBLE) {
			assertEquals(ConstantData.changeDateFormat(date), header.getText().toString());
		}
		return (ViewGroup) rowView.findViewById(R.id.lnrData);
	}

	private String titles(View page, int row) {
		ViewGroup events = events(page, row);
		String titles = "";
		for (int i = 0; i < events.getChildCount(); i++) {
			// Each title ends in a semicolon, so callers can check for a title with contains.
			titles += ((TextView) events.getChildAt(i).findViewById(R.id.txtTitle)).getText() + ";";
		}
		return titles;
	}
}
