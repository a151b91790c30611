/*
 * Shows one week of the device calendar as seven day rows, each listing the events that fall on
 * that day. The week number, year and chosen date travel in the fragment arguments and are
 * unpacked in onCreateView, which also wires the previous and next buttons to the host activity's
 * pager. Each onResume rebuilds the state. getStartEndOFWeek fills days and the week's first and
 * last date strings. The calendar provider's instances for that span are then turned into maps in
 * data. Finally a fresh adapter is attached that reads days and data when it draws each row, so
 * both must be filled before the list is shown.
 */
package com.Gardebex;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Gardebex.caching.GardeBexDataProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class EventDetailWeekFragment extends Fragment {

	private ListView lstEvent;
	private TextView txtTitle, txtDone, txtCancel;
	private ImageView imgNext, imgPrev;

	/**
	 * Flattened copies of event maps built by the calculate helpers; the adapter draws from data,
	 * not from this list.
	 */
	private ArrayList<HashMap<String, String>> dataToDisplay;
	private HashMap<String, String> data1;
	/**
	 * Map for the cursor row being read in onResume; a new one is created per row before it is
	 * added to data.
	 */
	private HashMap<String, String> eventsDataFromNative;

	/**
	 * Events loaded from the calendar provider in onResume, one map per instance, read by the
	 * adapter for every day row.
	 */
	private ArrayList<HashMap<String, String>> data;
	private EfficientAdapter adapter;
	private GardeBexDataProvider dataProvider;

	String mainDateString;

	private String currentDate;
	private String currentWeek;
	private String selectedMonth;
	private String selectedYear;
	private String selectedDay;
	private String weekCount;

	private String from;
	/**
	 * Dates of the first and last entries of days, set by getStartEndOFWeek; startDateInStr and
	 * endDateInStr hold the same days as yyyy-MM-dd text and bound the provider query.
	 */
	private Date weekStartDate, weekEndDate;

	String startDateInStr, endDateInStr;

	/**
	 * days holds seven yyyy-MM-dd strings, one per list row, and the adapter indexes it by row
	 * position.
	 */
	private String[] days, monthDays;

	/**
	 * The system recreates the fragment with this constructor; the values come back from the
	 * arguments.
	 */
	public EventDetailWeekFragment() {
	}

	/**
	 * Packs the week number, week count, year, month and day into a single string array under
	 * "week" so they survive recreation; onCreateView reads them back in this same order.
	 */
	public EventDetailWeekFragment(Context mContext, String currentWeek,
			String weekCount, String selectedyear, String selectedMonth,
			String selectedDay) {
		Bundle args = new Bundle();
		args.putStringArray("week", new String[] { currentWeek, weekCount, selectedyear, selectedMonth, selectedDay });
		setArguments(args);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Index order must match the array built in the argument constructor: 0 week number, 1
		// week count, 2 year, 3 month, 4 day.
		String[] week = getArguments().getStringArray("week");
		currentWeek = week[0];
		weekCount = week[1];
		selectedYear = week[2];
		selectedMonth = week[3];
		selectedDay = week[4];
		View view = inflater.inflate(R.layout.event_detail, container, false);
		dataToDisplay = new ArrayList<HashMap<String, String>>();
		dataProvider = new GardeBexDataProvider(getActivity());
		data = new ArrayList<HashMap<String, String>>();
		data1 = new HashMap<String, String>();
		imgPrev = (ImageView) view.findViewById(R.id.btnPrevious);
		imgNext = (ImageView) view.findViewById(R.id.btnNext);

		// Both arrows step the activity's shared pager by one page with smooth scrolling, so a
		// neighbouring week's fragment is shown.
		imgPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventDetailWeekActivity.viewPager.setCurrentItem(
						EventDetailWeekActivity.viewPager.getCurrentItem() - 1,
						true);
			}
		});

		imgNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventDetailWeekActivity.viewPager.setCurrentItem(
						EventDetailWeekActivity.viewPager.getCurrentItem() + 1,
						true);
			}
		});

		lstEvent = (ListView) view.findViewById(R.id.lstEvent);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);

		// For example week "10" of year "2015" gives the title "10 Week of 2015".
		txtTitle.setText(currentWeek + " Week of " + selectedYear);

		if (dataToDisplay != null) {
			// The list gets its populated adapter in onResume, after the events are loaded.
			lstEvent.setAdapter(adapter);
		}

		return view;

	}

	/**
	 * Appends a new map per event to dataToDisplay, carrying only title, startDate and endDate.
	 */
	private void calculateEvents() {
		for (int i = 0; i < data.size(); i++) {
			data1 = new HashMap<String, String>();
			data1.put("title", data.get(i).get("title"));
			data1.put("startDate", data.get(i).get("startDate"));
			data1.put("endDate", data.get(i).get("endDate"));
			dataToDisplay.add(data1);
		}
	}

	/**
	 * Writes every event into the same shared data1 map, so only the last event's values remain,
	 * then replaces dataToDisplay's contents with that single map.
	 */
	private void calculateDayEvents() {

		for (int i = 0; i < data.size(); i++) {
			data1.put("title", data.get(i).get("title"));
			data1.put("startTime", data.get(i).get("startTime"));
			data1.put("endTime", data.get(i).get("endTime"));
		}
		if (dataToDisplay != null) {
			dataToDisplay.clear();
		}

		dataToDisplay.add(data1);

	}

	/**
	 * Walks days in order and, for each day, appends the events whose startDate text equals that
	 * day ignoring case, so results are grouped by day and keep data's order within a day.
	 */
	private void calculateWeekEvents() {
		for (int i = 0; i < days.length; i++) {
			for (int j = 0; j < data.size(); j++) {

				if (data.get(j).get("startDate").equalsIgnoreCase(days[i])) {
					data1 = new HashMap<String, String>();
					data1.put("title", data.get(j).get("title"));
					data1.put("startTime", data.get(j).get("startDate"));
					data1.put("endTime", data.get(j).get("endDate"));
					dataToDisplay.add(data1);
				}

			}
		}
	}

	private void calculateAllEvents() {
		for (int i = 0; i < data.size(); i++) {
			data1 = new HashMap<String, String>();
			data1.put("title", data.get(i).get("title"));
			data1.put("startDate", data.get(i).get("startDate"));
			data1.put("endDate", data.get(i).get("endDate"));
			dataToDisplay.add(data1);
		}

	}

	/**
	 * Same matching as the week version, but against monthDays.
	 */
	private void calculateMonthEvents() {
		for (int i = 0; i < monthDays.length; i++) {
			for (int j = 0; j < data.size(); j++) {

				if (data.get(j).get("startDate")
						.equalsIgnoreCase(monthDays[i])) {
					data1 = new HashMap<String, String>();
					data1.put("title", data.get(j).get("title"));
					data1.put("startDate", data.get(j).get("startTime"));
					data1.put("endDate", data.get(j).get("endTime"));
					dataToDisplay.add(data1);
				}

			}
		}
	}

	// get the start date and end date of particular week
	void getStartEndOFWeek(int enterWeek, int enterYear) {

		// clear() drops the current time so only week and year decide the date; with no day of
		// week set, the calendar resolves to the first day of that week.
		Calendar cal = Calendar.getInstance();
		cal.clear();

		cal.set(Calendar.WEEK_OF_YEAR, enterWeek);
		cal.set(Calendar.YEAR, enterYear);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Forces the week and year fields to resolve into a concrete date before add moves it.
		cal.getTime();

		days = new String[7];

		for (int i = 0; i < 7; i++) {

			// The day is advanced before each read, so days[0] is the day after the resolved week
			// start; with Sunday-first numbering, week 10 of 2015 starts on 2015-03-01 and gives
			// days from 2015-03-02 to 2015-03-08.
			cal.add(Calendar.DATE, 1);
			Date enddate = cal.getTime();

			mainDateString = formatter.format(enddate);
			if (i == 0) {
				weekStartDate = enddate;
				startDateInStr = mainDateString;
			} else if (i == 6) {
				weekEndDate = enddate;
				endDateInStr = mainDateString;
			}
			days[i] = formatter.format(enddate);
		}

	}

	/**
	 * Moves a calendar set to the chosen date onto each day-of-week value in turn and records the
	 * result, with the month padded to two digits but the day not, as in 2015-03-2.
	 */
	private void getDaysOfWeek(String selectedyear, String selectedMonth,
			String selectedDay) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar denominator = Calendar.getInstance();

		denominator.set(Calendar.YEAR, Integer.parseInt(selectedYear));
		denominator.set(Calendar.MONTH, Integer.parseInt(selectedMonth) - 1);
		denominator.set(Calendar.DAY_OF_MONTH, Integer.parseInt(selectedDay));

		int currentDay = denominator.get(Calendar.DAY_OF_MONTH);
		int currentWeek = denominator.get(Calendar.WEEK_OF_YEAR);

		days = new String[7];

		for (int i = 0; i < 7; i++) {
			denominator.set(Calendar.DAY_OF_WEEK, i);
			String selectedMonth1 = String.valueOf((denominator.get(Calendar.MONTH) + 1));
			if (selectedMonth1.length() == 1) {
				selectedMonth1 = "0" + selectedMonth1;
			}

			days[i] = String
					.valueOf(denominator.get(Calendar.YEAR) + "-" + selectedMonth1 + "-" + denominator.get(
							Calendar.DATE));

		}

	}

	/**
	 * monthNumber is zero-based; anything outside 0 to 11 returns 0, and (1, 2016) returns 29
	 * because February 2016 is a leap month.
	 */
	public static int getDaysInMonth(int monthNumber, int year) {
		int numDays = 0;
		if (monthNumber >= 0 && monthNumber < 12) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthNumber, 1);
				numDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}

		return numDays;
	}

	// Method to convert string to date
	private Date convertStringToDate(String givenDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// If parsing fails, the current moment is returned instead of the given date.
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(givenDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(convertedDate);
		return convertedDate;
	}

	/*
	 * function to check condition to which day the event belongs to. Return if
	 * date falls between the start and end date of event.
	 */
	private boolean isDateBetween(String currentDate, String startDate,
			String endDate) {

		boolean isDateBetweenStartEndDate = false;

		Date cDate = convertStringToDate(currentDate);
		Date sDate = convertStringToDate(startDate);
		Date eDate = convertStringToDate(endDate);

		// Matching the start or end text directly makes the range inclusive; otherwise the day
		// must lie strictly between, so an event from 2015-03-01 to 2015-03-03 also shows on
		// 2015-03-02.
		if (currentDate.equals(startDate) || currentDate.equals(endDate)) {
			isDateBetweenStartEndDate = true;
		} else if (cDate.after(sDate) && cDate.before(eDate)) {
			isDateBetweenStartEndDate = true;
		}
		return isDateBetweenStartEndDate;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing avoids listing events twice when the fragment resumes again.
		if (data != null && data.size() > 0) {
			data.clear();

		}
		adapter = new EfficientAdapter(getActivity());
		if (data != null) {
			// Fills days and the start and end strings that the query bounds below depend on.
			getStartEndOFWeek(Integer.parseInt(currentWeek),
					Integer.parseInt(selectedYear));
			calculateWeekEvents();
		}
		// ================Get event list from device calender======

		try {

			Calendar calendar = Calendar.getInstance();

			Uri eventUri;

			if (android.os.Build.VERSION.SDK_INT <= 7) {

				eventUri = Uri.parse("content://calendar/events");
			} else {

				eventUri = Uri.parse("content://com.android.calendar/events");
			}
			ContentResolver cr = getActivity().getContentResolver();
			String[] projection = new String[] { "_id", "title", "description",
					"dtstart", "dtend", "eventLocation", "accessLevel" };

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date dateCC;

			// The lower bound is local midnight at the start of the week's first day.
			dateCC = formatter.parse(startDateInStr);

			calendar.setTime(dateCC);
			long startTime = calendar.getTimeInMillis();

			SimpleDateFormat formatterr = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			Calendar calendarr = Calendar.getInstance();
			Date dateCCC;
			// Appending the last second of the day puts the upper bound at the end of the week's
			// final day, so its events are included.
			String endDateparse = endDateInStr + " 23:59:59";
			dateCCC = formatterr.parse(endDateparse);
			calendarr.setTime(dateCCC);
			long endTime = calendarr.getTimeInMillis();

			// The instances/when path takes begin and end millis as two path segments; the
			// provider returns one row per occurrence in that span, so recurring events are
			// expanded.
			Uri wholeNLiterUri = Uri.parse("content://com.android.calendar/instances/when");
			Uri.Builder builder = wholeNLiterUri.buildUpon();
			// Append the start time to the URI path
			ContentUris.appendId(builder, startTime);
			// Append the end time to the URI path
			ContentUris.appendId(builder, calendarr.getTimeInMillis());
			String[] eventsProjection = new String[] {
					"event_id",
					"title",
					"description",
					"begin",
					"end",
					"eventLocation",
					"accessLevel",
					"allDay"

			};
			String uri1 = "instances/when/" + startTime + "/" + calendarr.getTimeInMillis();
			// Ordering by start day, then start minute, keeps each day's events in time order, and
			// the adapter keeps this order.
			String sordOrderBy = "startDay ASC, startMinute ASC";
			Cursor cursor1 = cr.query(builder.build(), eventsProjection, null, null,
					sordOrderBy);

			// Positions the cursor on the first row; each loop pass reads one row and then
			// advances.
			cursor1.moveToFirst();

			String[] CNames = new String[cursor1.getCount()];

			// retrieve all the events from the cursor and store in data
			// array list.
			for (int i = 0; i < CNames.length; i++) {
				eventsDataFromNative = new HashMap<String, String>();
				String eventID = cursor1.getString(0);
				String title = cursor1.getString(1);
				String startDate = cursor1.getString(3);

				String allDayEvent = cursor1.getString(7);
				String endDate;
				// All-day instances and rows without an end are pinned to their start, so they show
				// on a single day.
				if (cursor1.getString(4) != null) {
					// An allDay value of "0" marks a timed event; any other value is treated as
					// all-day.
					if (allDayEvent.equalsIgnoreCase("0")) {
						endDate = cursor1.getString(4);
					} else {
						endDate = startDate;
					}

				} else {
					endDate = startDate;
				}

				String notes = cursor1.getString(2);

				String location = cursor1.getString(5);
				String accessLevel = cursor1.getString(6);

				// Conversion of millisecond to date.
				String convertedStartDate = convertMilliToDate(Long
						.parseLong(startDate), !allDayEvent.equals("0"));
				String convertedEndDate = convertMilliToDate(Long
						.parseLong(endDate), !allDayEvent.equals("0"));

				// A formatted value such as "2015-03-02, 14:30 PM" splits at the comma into the
				// date and " 14:30 PM".
				String[] _startDateArr = convertedStartDate.split(",");
				String[] _endDateArr = convertedEndDate.split(",");

				String[] startDateStr = _startDateArr[0].split("-");
				String[] endDateStr = _endDateArr[0].split("-");

				String newStartDate = _startDateArr[0];
				String newEndDate = _endDateArr[0];
				// Fetch startTime and endTime.

				Pattern p = Pattern.compile("[:\\s]");

				// Splitting "14:30 PM" on colons and spaces gives ["14", "30", "PM"], so index 0
				// is the hour and index 1 the minute.
				String[] _startTimeArr = p.split(_startDateArr[1].trim());
				String[] _endTimeArr = p.split(_endDateArr[1].trim());

				// Continuing the example, hour 14 and minute 30 become "02:30 PM".
				String _finalTime1 = doTimeFormat(Integer.parseInt(_startTimeArr[0].trim()),
						Integer.parseInt(_startTimeArr[1].trim()));
				String _finalTime2 = doTimeFormat(Integer.parseInt(_endTimeArr[0].trim()),
						Integer.parseInt(_endTimeArr[1].trim()));

				// put all data in the hash map which is used to create the
				// list.

				eventsDataFromNative.put("id", eventID);
				eventsDataFromNative.put("title", title);
				eventsDataFromNative.put("startDate", newStartDate);
				eventsDataFromNative.put("endDate", newEndDate);

				eventsDataFromNative.put("startTime", _finalTime1);
				eventsDataFromNative.put("endTime", _finalTime2);
				eventsDataFromNative.put("notes", notes);
				eventsDataFromNative.put("location", location);
				eventsDataFromNative.put("accessLevel", accessLevel);
				// Only rows read without error reach data; a failure part-way leaves the earlier
				// rows in place.
				data.add(eventsDataFromNative);
				cursor1.moveToNext();
			}

			// close the cursor
			cursor1.close();

		} catch (Exception e) {
			// Any failure, such as a parse error or a null cursor, is only printed, and the list
			// is still attached below.
			e.printStackTrace();
		}
		// Setting the adapter after loading ensures getView sees the week's days and events.
		lstEvent.setAdapter(adapter);
	}

	// Formats hours and minutes as a 12-hour time string.
	private String doTimeFormat(int hours, int minutes) {

		String _time;
		String _type = "AM";
		// Hours 13 to 23 drop by 12 as PM, 0 becomes 12 AM, 12 stays as PM, and 1 to 11 stay AM;
		// for example (0, 5) gives "12:05 AM".
		if (hours > 12) {
			hours = hours - 12;
			_type = "PM";
		} else if (hours == 00) {
			hours = hours + 12;
			_type = "AM";
		} else if (hours == 12) {
			_type = "PM";
		} else {
			_type = "AM";
		}

		// Both parts are padded to two digits, so (9, 7) gives "09:07 AM".
		String _minutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

		String _hours = hours < 10 ? "0" + hours : String.valueOf(hours);

		_time = _hours + ":" + _minutes + " " + _type;
		return _time;
	}

	// Convert millisecond time to date. All-day events are stored at midnight UTC, so their day is
	// read in UTC.
	private String convertMilliToDate(long millisecond, boolean allDay) {
		// The 24-hour HH field is what the caller splits out as the hour; the aa marker is ignored
		// there.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm aa");
		if (allDay) {
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millisecond);
		String dateStr = formatter.format(cal.getTime());
		return dateStr;
	}

	/**
	 * Draws one row per entry of days, filling each with every event in data whose date range
	 * covers that day.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private LinearLayout lnrData;
		private JSONArray array;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;

		}

		@Override
		public int getCount() {
			// Fixed at seven because days always holds one week.
			return 7;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.event_detail_list_item, null);
				holder = new ViewHolder();
				holder.txtHeaderDate = (TextView) convertView
						.findViewById(R.id.txtHeaderDate);
				holder.lnrData = (LinearLayout) convertView
						.findViewById(R.id.lnrData);
				holder.txtNoRecord = (TextView) convertView
						.findViewById(R.id.txtNoResult);

				convertView.setTag(holder);
			} else {
				// A recycled row brings its cached child views through the tag, so the lookups run
				// only once per inflated row.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtHeaderDate.setText(ConstantData.changeDateFormat(days[position]));
			// The no-result label starts visible and is hidden only when at least one event
			// matches this day.
			holder.txtNoRecord.setVisibility(View.VISIBLE);
			// Recycled rows still hold the previous day's event views, so they are removed before
			// adding this day's.
			holder.lnrData.removeAllViews();

			for (int i = 0; i < data.size(); i++) {

				if ((isDateBetween(days[position],
						data.get(i).get("startDate"), data.get(i).get("endDate")))) {
					holder.txtNoRecord.setVisibility(View.GONE);
					final LinearLayout view = (LinearLayout) mInflater.inflate(
							R.layout.event_detail_item, null);

					TextView txtTitle = (TextView) view
							.findViewById(R.id.txtTitle);
					TextView txtStartTime = (TextView) view
							.findViewById(R.id.txtStartDate);
					TextView txtEndTime = (TextView) view
							.findViewById(R.id.txtEndDate);
					txtTitle.setText(data.get(i).get("title"));
					txtEndTime.setText(data.get(i).get("endTime"));
					txtStartTime.setText(data.get(i).get("startTime"));

					// The event map is stored on the view so the click handler reads the right
					// event's id and access level.
					view.setTag(data.get(i));

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens AddEventActivity in edit mode for the tapped event, passing
							// its id and access level, with an empty selected date.
							HashMap<String, String> map = (HashMap<String, String>) v
									.getTag();
							Intent intent = new Intent(getActivity(),AddEventActivity.class);
							intent.putExtra("EVENT_ID", map.get("id"));
							intent.putExtra("fromEvent", "editEvent");
							intent.putExtra("SelectedDate", "");
							intent.putExtra("AccessLevel", map.get("accessLevel"));
							// Flag set on the shared ConstantData before the edit screen starts.
							ConstantData.isFromCalendar = true;

							startActivity(intent);
						}
					});

					holder.lnrData.addView(view);

				}

			}

			return convertView;
		}

		/**
		 * Caches the row's header, event container and no-result label, stored as the row view's
		 * tag.
		 */
		class ViewHolder {
			LinearLayout lnrData;
			TextView txtHeaderDate, txtNoRecord;
		}

	}

}
