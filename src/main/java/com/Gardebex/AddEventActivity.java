/*
 * Lets the user create or edit one event in the device calendar provider and schedules a local
 * alarm before it starts. onCreate reads the intent extras and picks a mode. In edit mode it loads
 * the event's row and its reminder minutes from the provider and fills the fields. In add mode it
 * defaults to a one-hour span starting now, on the passed-in or current date. Two date-time
 * dialogs rewrite the start and end labels and the millisecond fields. Done checks them, then
 * setAlarmSchedule inserts or updates the event and reminder rows and sets an AlarmService alarm;
 * the alert and calendar choices travel through static ConstantData fields shared with the picker
 * screens and read back in onResume.
 */
package com.Gardebex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Gardebex.caching.GardeBexDataProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("CutPasteId")
public class AddEventActivity extends Activity {

	private static final int ALARM_CODE = 20;
	private EditText txtTitle, edtLocation, edtNotes;
	private TextView txtStartDate, txtStartTime, txtEndDate, txtEndTime,
			txtDone, txtAlert, txtDeleteEvent, txtCalendar, txtCancel,
			txtAddShiftLabel, txtSelectedALertValue, txtSelectedValueCalendar;
	/**
	 * Table name handed to GardeBexDataProvider for creating, inserting and updating the local
	 * event row.
	 */
	private String TABLENAME = "Event";
	/**
	 * Milliseconds in one minute; setEventAlarm multiplies the reminder minutes by it, so 15
	 * minutes becomes 900000 ms.
	 */
	private long MILLISECONDS = 60000;
	/**
	 * Start hour and minute remembered for the end picker, which defaults to alarmHour + 1 when a
	 * date was passed in.
	 */
	private int alarmHour, alarmMin;
	/**
	 * Day of reference as year-month-day with no zero padding, built in onCreate; Done rejects
	 * events whose start or end day falls before it.
	 */
	private String currentDate;
	private GardeBexDataProvider dataProvider;
	private LinearLayout alertLayout, calendarLayout;
	private HashMap<String, String> eventData;

	/**
	 * Rows read from the Events provider in edit mode, one map per matching event; only the first
	 * entry is used.
	 */
	private ArrayList<HashMap<String, String>> eventEditData;
	private HashMap<String, String> eventEditHashData;
	private String selectedDate = "";
	/**
	 * from holds the fromEvent extra, and the value editEvent switches every branch in this class
	 * to edit mode. eventId is the provider _id of the edited event.
	 */
	private String from, reminderMinutes, alertBeforeValue, eventId;
	/**
	 * Static location hooks; getLatitude and getLongitude read mlocManager when no listener value
	 * has arrived yet.
	 */
	public static LocationListner mListner;
	public static LocationManager mlocManager;
	private String selectedEventAlertTime = "";
	private Integer eventIdCount = 1734;
	/**
	 * Last coordinates pushed by LocationListner through the setters; the getters prefer these
	 * over a last known fix.
	 */
	private static String latForAddress;
	public static String longiForAddress;
	/**
	 * Calendar of the edited event as loaded from the provider; setAlarmSchedule uses the id in
	 * its update filter.
	 */
	private String selectedCalendarName = "", selectedCalendarId = "";
	/**
	 * Visible calendars appended by getCalendarList on each onResume, each map holding name and
	 * calId.
	 */
	private ArrayList<HashMap<String, String>> calendarData;
	private HashMap<String, String> calendars;
	private AlertDialog alertDialog;
	private String formattedDate, formattedDateTo, accessLevel;
	private String dayOfTheWeek, dayOfTheWeekTo;
	private Date StartDateConvert, endDateConvert;
	/**
	 * In edit mode these hold the stored start and end hour and minute, 24-hour, as trimmed
	 * strings from convertMilliToDate.
	 */
	String toStartHour, toStartMin, toEndHour, toEndMin;
	private int day, month, year, hour, min, hourDisplay, timeFormat;

	/**
	 * In edit mode these hold the year, month and day parts of the stored start and end, month
	 * 1-based.
	 */
	String fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
	/**
	 * startDateDbValue and endDateDbValue are yyyy-MM-dd day strings that Done parses for the
	 * past-date check. timeFormatValue is the AM or PM suffix used by the 12-hour labels.
	 */
	private String date, startDateDbValue, endDateDbValue,
			timeFormatValue;
	public static ArrayList<Long> timestamps;
	private String weekOfyear;
	/**
	 * Epoch milliseconds written as DTSTART and DTEND; Done requires end strictly after start, and
	 * the alarm time is derived from the start.
	 */
	private long endDateTimeInMillis, startDateTimeInMillis;
	public static ArrayList<String> dateRange;
	public static ArrayList<Long> milliArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // will hide the title
		setContentView(R.layout.add_event);
		calendarData = new ArrayList<HashMap<String, String>>();
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		edtLocation = (EditText) findViewById(R.id.edtLocation);
		txtStartDate = (TextView) findViewById(R.id.txtStartsDate);
		txtStartTime = (TextView) findViewById(R.id.txtStartsTime);
		txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		txtAlert = (TextView) findViewById(R.id.txtAlert);
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		edtNotes = (EditText) findViewById(R.id.edtNotes);
		txtDeleteEvent = (TextView) findViewById(R.id.txtDeleteEvent);
		txtCalendar = (TextView) findViewById(R.id.txtCalendar);
		txtAddShiftLabel = (TextView) findViewById(R.id.txtAddEventLabel);
		txtSelectedALertValue = (TextView) findViewById(R.id.txtSelectedValueAlert);
		txtSelectedValueCalendar = (TextView) findViewById(R.id.txtSelectedValueCalendar);
		alertLayout = (LinearLayout) findViewById(R.id.alertLayout);
		calendarLayout = (LinearLayout) findViewById(R.id.calendarLayout);
		eventEditData = new ArrayList<HashMap<String, String>>();
		dataProvider = new GardeBexDataProvider(this);
		eventData = new HashMap<String, String>();
		dateRange = new ArrayList<String>();
		milliArray = new ArrayList<Long>();
		// Optional preset day split on '-' into year, month (1-based) and day; later code calls
		// trim on it, so the extra must be present, even if empty.
		selectedDate = getIntent().getStringExtra("SelectedDate");
		try {
			eventId = getIntent().getStringExtra("EVENT_ID");
			from = getIntent().getStringExtra("fromEvent");
			accessLevel = getIntent().getStringExtra("AccessLevel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fromEvent extra must be present; any value other than editEvent means add mode.
		if (!from.equalsIgnoreCase("editEvent")) {
			// create tables
			dataProvider.createTrackTable(TABLENAME);
			txtAddShiftLabel.setText("Add Event");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txtTitle, 0);
		} else {
			txtDeleteEvent.setVisibility(View.VISIBLE);
			txtAddShiftLabel.setText("Edit Event");
		}
		// Cancel sets the shared flags that make the previous screen reopen on this event's month.
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantData.isFromAddShift = true;
				ConstantData.isFromShiftForMonth = true;
				ConstantData.month = month;
				finish();

			}
		});
		// Done requires a title, rejects a start or end day before currentDate, and rejects end at
		// or before start; only then does it write to the provider and finish.
		txtDone.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtTitle.getWindowToken(), 0);
				if (txtTitle.getText().toString().length() > 0) {
					String myFormatString = "yyyy-MM-dd";
					SimpleDateFormat df = new SimpleDateFormat(myFormatString);
					Date startDate = null, endDate = null, currrentDate = null;
					try {
						//conversion of date start
						startDate = df.parse(startDateDbValue);
						//end date parsed
						endDate = df.parse(endDateDbValue);
						//current date
						currrentDate = df.parse(currentDate);
						
					} catch (ParseException e) {

						e.printStackTrace();
						
					}	
					// This compares whole days only, so an event later today passes; the
					// millisecond check below compares the actual times.
					if (startDate.before(currrentDate) || endDate.before(currrentDate)) {
						showValidationDialog();
					} else {
						// Equal start and end are rejected as well, so a zero-length event cannot
						// be saved.
						if (endDateTimeInMillis <= startDateTimeInMillis) {
							showValidationDialog();
						} else {
							// getWeekOfYear runs first so weekOfyear is set, then setAlarmSchedule
							// writes the event, reminder and alarm before the screen closes.
							getWeekOfYear(year, month, day);
								ConstantData.isFromAddShift = false;
								setAlarmSchedule();
								ConstantData.isFromShiftForMonth = true;
								ConstantData.month = month;
								finish();													
						}
					}
				} else {
					Toast.makeText(AddEventActivity.this,
							"Please fill required fields", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Opens the alert picker with the current label; the chosen label comes back through
		// ConstantData.alertValue and is shown in onResume.
		alertLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddEventActivity.this,
						ShiftAlertActivity.class);
				intent.putExtra("from",
						getIntent().getStringExtra("fromEvent"));
				intent.putExtra("selectedTime", ConstantData.alertValue);
				intent.putExtra("FROMADD", "addEvent");
				startActivity(intent);
			}
		});
		// Opens the calendar picker with the current name and id; the picker's choice returns
		// through ConstantData and is read in onResume.
		calendarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddEventActivity.this,
						CalendarSelectionActivity.class);
				intent.putExtra("from",
						getIntent().getStringExtra("fromEvent"));
				intent.putExtra("selectedCalendarName",
						ConstantData.calendarValue);
				intent.putExtra("selectedCalendarId", ConstantData.calId);
				startActivity(intent);

			}
		});
		// Only events with access level 3 may be deleted; deletion removes the provider row,
		// cancels the alarm and asks the sync adapters to push the change.
		txtDeleteEvent.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (accessLevel.equalsIgnoreCase("3")) {
				Uri uri;
				// API level 7 and below use the legacy calendar authority URI; later levels use
				// CalendarContract's Events URI.
				if (Build.VERSION.SDK_INT <= 7) {
					uri = Uri.parse("content://calendar/events");

				} else {
					uri = Events.CONTENT_URI;

					// CalendarContract requires Android 4.0 or later
				}
				// With a digits-only id and no wildcard, LIKE matches the same row that an
				// equality test would.
				String where = "_id LIKE ?";
				getContentResolver().delete(uri, where, new String[] { String.valueOf(eventId) });
				((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(eventAlarm(eventId));
				ConstantData.isFromAddShift = false;
				ConstantData.isFromDelete = true;
				AddEventActivity.this.RequestCalendarSync();
				finish();
						} else {
							Toast.makeText(AddEventActivity.this,
									"This event is not public, you can not delete it",
									Toast.LENGTH_LONG).show();
						}
			}
		});
		// Both the start date and start time labels open the start dialog, and both end labels
		// open the end dialog.
		txtStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
		txtEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialogEnd();
			}
		});
		txtStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
		txtEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialogEnd();
			}
		});
		// A preset day keeps its date but takes the time of day from now. hour is the 12-hour
		// field (0 to 11), and hourDisplay is the 24-hour field (0 to 23).
		if (selectedDate.trim().length() > 0) {
			String dates[] = selectedDate.split("-");
			final Calendar c = Calendar.getInstance();
			year = Integer.parseInt(dates[0]);
			month = Integer.parseInt(dates[1]);
			day = Integer.parseInt(dates[2]);

			hour = c.get(Calendar.HOUR);
			hourDisplay = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);
			timeFormat = c.get(Calendar.AM_PM);				
			if (timeFormat == Calendar.AM) {
				timeFormatValue = "AM";
			} else {
				timeFormatValue = "PM";
			}			
		} else {
			// Calendar.MONTH is 0-based, so one is added to keep month 1-based like the preset
			// branch.
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR);
			hourDisplay = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);
			timeFormat = c.get(Calendar.AM_PM);					
			if (timeFormat == Calendar.AM) {
				timeFormatValue = "AM";
			} 
			else {
				timeFormatValue = "PM";
			}			
		}
		// Edit mode reads the reminder first so its label can be stored with the event row read
		// afterwards.
		if (from.equalsIgnoreCase("editEvent")) {
			String where = "_id LIKE ?";
			Uri uri = Uri.parse("content://com.android.calendar/events");
			Uri uri2 = Uri.parse("content://com.android.calendar/reminders");
			String where2 = "event_id LIKE ?";
			String[] whereArgs = new String[] { String.valueOf(eventId) };
			try {
				// With no reminder rows the loop never runs and alertBeforeValue stays null. The alert
				// label's check below then lands in its catch, which shows "None".
				Cursor reminderCursor = getContentResolver().query(
						uri2,
						new String[] { "event_id", "minutes" },
						where2, whereArgs, null);
				reminderCursor.moveToFirst();
				String titleReminder[] = new String[reminderCursor.getCount()];

				for (int j = 0; j < titleReminder.length; j++) {
					reminderMinutes = reminderCursor.getString(1);
					// Maps the stored reminder minutes to the alert labels that setAlarmSchedule
					// maps back; for example, 60 becomes "1 hour before". Any other value shows
					// None.
					if (reminderMinutes.equalsIgnoreCase("5")) {
						alertBeforeValue = "5 minutes before";
					} else if (reminderMinutes.equalsIgnoreCase("0")) {
						alertBeforeValue = "At time of event";
					} else if (reminderMinutes.equalsIgnoreCase("15")) {
						alertBeforeValue = "15 minutes before";
					} else if (reminderMinutes.equalsIgnoreCase("30")) {
						alertBeforeValue = "30 minutes before";
					} else if (reminderMinutes.equalsIgnoreCase("60")) {
						alertBeforeValue = "1 hour before";
					} else if (reminderMinutes.equalsIgnoreCase("120")) {
						alertBeforeValue = "2 hours before";
					} else if (reminderMinutes.equalsIgnoreCase("1440")) {
						alertBeforeValue = "1 day before";
					} else if (reminderMinutes.equalsIgnoreCase("2880")) {
						alertBeforeValue = "2 days before";
					} else if (reminderMinutes.equalsIgnoreCase("10080")) {
						alertBeforeValue = "1 week before";
					} else {
						alertBeforeValue = "Alert";
						txtSelectedALertValue.setText("None");
					}
					System.out.println("EVENT TITLE IS::" + reminderMinutes);
				}
				reminderCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// cursor for events
			Cursor eventCursor;
			// The event query asks for id, title, description, start, end, location and the
			// calendar's id and display name, in that column order.
			try {
				eventCursor = getContentResolver().query(
						uri,		
						new String[] { "_id", "title", "description",
								"dtstart", "dtend", "eventLocation",
								"calendar_id", "calendar_displayName" }, where,
						whereArgs, null);
				Log.e("count-->", " eventCursor count=" + eventCursor.getCount());
				eventCursor.moveToFirst();
				String[] CNames = new String[eventCursor.getCount()];
				for (int i = 0; i < CNames.length; i++) {									
					eventEditHashData = new HashMap<String, String>();
					final String eventId = eventCursor.getString(0);
					final String eventTitle = eventCursor.getString(1);
					String eventStartDate = eventCursor.getString(3);
						String eventEndDate;
						// dtend can be null for an event stored with a duration instead of an end
						// time, so the start is reused and Long.parseLong below gets a number.
						if (eventCursor.getString(4) != null) {
							eventEndDate = eventCursor.getString(4);
						} else {
							eventEndDate = eventStartDate;
						}
							String eventDescription = eventCursor.getString(2);
							String eventLocation = eventCursor.getString(5);
							final String eventCalendarId = eventCursor.getString(6);
							final String eventCalendarDisplayName = eventCursor.getString(7);
							// Both times become local "yyyy-MM-dd, HH:mm" strings, which the code
							// below splits on the comma.
							String startDate = convertMilliToDate(Long.parseLong(eventStartDate));
							String endDate = convertMilliToDate(Long.parseLong(eventEndDate));

							// set into hashmap
							eventEditHashData.put("id", eventId);
							eventEditHashData.put("title", eventTitle);
							eventEditHashData.put("startDate", startDate);
							eventEditHashData.put("endDate", endDate);
							eventEditHashData.put("notes", eventDescription);
							eventEditHashData.put("location", eventLocation);
                             eventEditHashData.put("calId", eventCalendarId);
							eventEditHashData.put("alarm", alertBeforeValue);
							eventEditHashData.put("calName",										eventCalendarDisplayName);
							eventEditData.add(eventEditHashData);
							eventCursor.moveToNext();														
				}
				eventCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// Edit mode needs at least one matching event; with an empty list, get(0) throws
			// IndexOutOfBoundsException.
			selectedEventAlertTime = eventEditData.get(0).get("alarm");
			selectedCalendarName = eventEditData.get(0).get("calName");
			selectedCalendarId = eventEditData.get(0).get(
					"calId");
			String titles = eventEditData.get(0).get("title");
			String locations = eventEditData.get(0).get("location");
			String startDates = eventEditData.get(0).get("startDate");
			String endDates = eventEditData.get(0).get("endDate");
			String notess = eventEditData.get(0).get("notes");
			String calendarId = eventEditData.get(0).get("calId");
			// Seeds the shared values with the event's own alert and calendar, so the picker
			// screens open on them.
			ConstantData.alertValue = selectedEventAlertTime;
			ConstantData.calendarValue = selectedCalendarName;
			ConstantData.calId = calendarId;
			try {
				// A null alertValue throws here, and the catch shows None as well.
				if (ConstantData.alertValue.trim().length() == 0) {
					txtAlert.setText("Alert");
					txtSelectedALertValue.setText("None");
				} else {
					txtAlert.setText("Alert");
					txtSelectedALertValue.setText(ConstantData.alertValue);
				}
			} catch (Exception e) {
				txtAlert.setText("Alert");
				txtSelectedALertValue.setText("None");
				e.printStackTrace();
			}
			txtCalendar.setText("Other Calendar");
			edtNotes.setText(notess);
			txtTitle.setText(titles);
			edtLocation.setText(locations);
			// split "yyyy-MM-dd, HH:mm" into date and time parts
			String[] startDateArrSplit = startDates.split(",");
			String[] endDateArrSplit = endDates.split(",");
			String[] startDateMainSplit = startDateArrSplit[0].split("-");
			String[] endDateMainSplit = endDateArrSplit[0].split("-");
			fromYear = startDateMainSplit[0];
			fromMonth = startDateMainSplit[1];
			fromDay = startDateMainSplit[2];
			toYear = endDateMainSplit[0];
			toMonth = endDateMainSplit[1];
			toDay = endDateMainSplit[2];
			// The time part after the comma starts with a space, which is why the hour and minute
			// are trimmed.
			String[] startTimeArrSplit = startDateArrSplit[1].split(":");
			String[] endTimeArrSplit = endDateArrSplit[1].split(":");
			toStartHour = startTimeArrSplit[0].trim();
			toStartMin = startTimeArrSplit[1].trim();
			toEndHour = endTimeArrSplit[0].trim();
			toEndMin = endTimeArrSplit[1].trim();
			// Fills the weekday names used in the start and end date labels.
			getDayFromDate(Integer.parseInt(startDateMainSplit[0]),
					Integer.parseInt(startDateMainSplit[1]),
					Integer.parseInt(startDateMainSplit[2]));
			getDayFromDateTo(Integer.parseInt(endDateMainSplit[0]),
					Integer.parseInt(endDateMainSplit[1]),
					Integer.parseInt(endDateMainSplit[2]));
		// formatDate turns the parts into a "dd MMM" label; for example, day 4 of month 7 gives
		// "04 Jul" in an English locale.
		formattedDate = formatDate(fromYear + "-" + fromMonth + "-" + fromDay);
			formattedDateTo = formatDate(toYear + "-" + toMonth + "-" + toDay);
			 currentDate = year + "-" + month + "-"
					+ day;
				txtStartDate.setText(dayOfTheWeek + ", " + formattedDate);
				// doTimeFormat renders the stored 24-hour start as 12-hour text; for example, 13
				// and 5 give "01:05 PM".
				txtStartTime
						.setText(doTimeFormat(Integer.parseInt(toStartHour),
								Integer.parseInt(toStartMin)));
				alarmHour = hour;
				alarmMin = min;
				// updateDisplayToDate fills the end labels from the hour and min fields, and the
				// two lines after it overwrite them with the stored end, so that order must stay.
				updateDisplayToDate(formattedDateTo);
				txtEndDate.setText(dayOfTheWeekTo + ", " + formattedDateTo);
				txtEndTime.setText(doTimeFormat(Integer.parseInt(toEndHour),
						Integer.parseInt(toEndMin)));
				startDateDbValue = fromYear + "-" + fromMonth + "-" + fromDay;
				endDateDbValue = toYear + "-" + toMonth + "-" + toDay;
				convertStringToDateStart(startDateDbValue);
				convertStringToDateEnd(endDateDbValue);
				// Start and end millis are rebuilt from the stored parts, with 1 taken from the
				// month for Calendar. One Calendar serves both calls because each set replaces
				// year, month, day, hour and minute.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Integer.parseInt(fromYear),
						Integer.parseInt(fromMonth) - 1,
						Integer.parseInt(fromDay),
						Integer.parseInt(toStartHour),
						Integer.parseInt(toStartMin));
				startDateTimeInMillis = calendar.getTimeInMillis();
				calendar.set(Integer.parseInt(toYear),
						Integer.parseInt(toMonth) - 1,
						Integer.parseInt(toDay),
						Integer.parseInt(toEndHour),
						Integer.parseInt(toEndMin));
				endDateTimeInMillis = calendar.getTimeInMillis();
				}
		else {
			// Add mode defaults to now until one hour later. An hourDisplay of 23 gives 24, which
			// the lenient Calendar rolls to 00:00 on the next day.
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month - 1, day, hourDisplay, min, 0);
			startDateTimeInMillis = calendar.getTimeInMillis();
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.set(year, month - 1, day, hourDisplay + 1, min, 0);
			endDateTimeInMillis = calendarEnd.getTimeInMillis();
			System.out.println("start::" + startDateTimeInMillis);
			System.out.println("end::" + endDateTimeInMillis);
			getDayFromDate(year, month, day);
			formattedDate = formatDate(year + "-" + month + "-" + day);
			currentDate = year + "-" + month + "-"
					+ day;
			// updateDisplay writes the start labels and alarmHour; updateDisplayToDate writes the
			// end labels, which the code below replaces with a 12-hour aware value.
			updateDisplay(formattedDate);
			updateDisplayToDate(formattedDate);
			startDateDbValue = formatDbDate(year + "-" + month + "-" + day);
			endDateDbValue = formatDbDate(year + "-" + month
															+ "-" + day);
			// The end label adds one to the 12-hour field. At 11 AM, endHour is 12 and the suffix
			// flips to PM. At 11 PM, it flips to AM and the end date label moves to the next day.
			int endHour = hour + 1;
			if (endHour == 12) {
				if (timeFormatValue.equalsIgnoreCase("am")) {
					timeFormatValue = "PM";
				} else {
					timeFormatValue = "AM";
					formattedDate = formatDate(year + "-"
														+ month + "-"
														+ (day + 1));
					getDayFromDateTo(year, month, day + 1);
					txtEndDate.setText(dayOfTheWeekTo + "," + formattedDate);
				}
			} else if (endHour > 12) {
				endHour = endHour - 12;
			}
			String endHourToDisplay = "";
			// Pads a one-digit hour so that 9 shows as 09.
			if (String.valueOf(endHour).trim().length() == 1) {
				endHourToDisplay = "0" + String.valueOf(endHour);
			} else {
				endHourToDisplay = String.valueOf(endHour);
			}
			String minute = String.valueOf(min);
			if (minute.trim().length() == 1) {
				minute = "0" + minute;
			} else {
				minute = String.valueOf(min);
			}
			txtEndTime.setText(endHourToDisplay + ":" + minute
					+ timeFormatValue);
			// Builds "yyyy-MM-dd h:m AM" text for the start and end converters from the same
			// 12-hour field and suffix.
			convertStringToDateStart(startDateDbValue + " " + hour
					+ ":" + min + " " + timeFormatValue);
			convertStringToDateEnd(endDateDbValue + " " + (hour + 1)
					+ ":" + min + " " + timeFormatValue);
		}
	}

	/**
	 * Dismiss listener attached by showValidationDialog to the dialog stored in alertDialog.
	 */
	class myOnDismissListener implements OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			alertDialog.dismiss();

		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in alertDialog so the Ok button and the
	 * dismiss listener can reach it; both Done rejections share this message.
	 */
	private void showValidationDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		alertDialog = builder.create();
		alertDialog.setOnDismissListener(new myOnDismissListener());
		alertDialog.setTitle("Event Alert");
		alertDialog
				.setMessage("Cannot add an event due to The start date must be before the end date");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						alertDialog.dismiss();
					}
				});

		alertDialog.show();
	}

	// millis to display date
	@SuppressLint("SimpleDateFormat")
	private String convertMilliToDate(long millis) {
		// HH gives a 24-hour hour, and the ", " separator is what onCreate splits on; for example,
		// 1:05 PM local becomes "..., 13:05".
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTimeInMillis(millis);
		String date = formatter.format(calendarDate.getTime());
		return date;
	}

	/**
	 * Stores the week of year for the given 1-based month and day in weekOfyear, padded to two
	 * digits, so week 7 becomes "07". The week count follows the default locale's first day of the
	 * week.
	 */
	private void getWeekOfYear(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.YEAR, year);
		now.set(Calendar.MONTH, month - 1);
		now.set(Calendar.DAY_OF_MONTH, day);
		System.out.println("Current week of month is : "
				+ now.get(Calendar.WEEK_OF_MONTH));
		weekOfyear = String.valueOf(now.get(Calendar.WEEK_OF_YEAR));
		if (String.valueOf(weekOfyear).length() == 1) {
			weekOfyear = "0" + weekOfyear;
		}
		System.out.println("Current week of year is : "
				+ now.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Prefers the value stored by the listener, then the last known GPS, network and passive fixes
	 * in that order, and returns "0" when none exists. mlocManager must be set before this is
	 * called without a stored value.
	 */
	public String getLatitude() {
		String lat = "0";
		if (latForAddress != null) {
			lat = latForAddress;
		} else {
			Location loc = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = mlocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc == null) {
					loc = mlocManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if (loc != null) {
					lat = loc.getLatitude() + "";
				} else {
					lat = "0";
				}
			} else {
				lat = loc.getLatitude() + "";
			}
		}

		return lat;
	}

	/**
	 * Same lookup order as getLatitude, returning the longitude as text or "0" when there is no
	 * fix.
	 */
	public String getLongitude() {
		String longi = "0";

		if (longiForAddress != null) {
			longi = longiForAddress;
		} else {
			Location loc = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = mlocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc == null) {
					loc = mlocManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if (loc != null) {
					longi = loc.getLongitude() + "";
				} else {
					longi = "0";
				}
			} else {
				longi = loc.getLongitude() + "";
			}
		}

		return longi;
	}

	public void setLatitude(String latitide) {
		latForAddress = latitide;

	}

	public void setLongitude(String longitude) {
		longiForAddress = longitude;

	}

	/**
	 * Each fix is stored both in the static coordinate strings used by the getters and in
	 * ConstantData for other screens.
	 */
	class LocationListner implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			setLatitude(loc.getLatitude() + "");
			setLongitude(loc.getLongitude() + "");
			ConstantData.latitude = loc.getLatitude();
			ConstantData.longitude = loc.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	// To get dates in particular range
	private static List<Date> getDates(String dateString1, String dateString2) {
		// Returns every calendar day from the first date to the second, both included; start and
		// end three days apart give four dates. Both strings must parse as yyyy-MM-dd.
		ArrayList<Date> dates = new ArrayList<Date>();
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

		Date date1 = null;
		Date date2 = null;

		try {
			date1 = df1.parse(dateString1);
			date2 = df1.parse(dateString2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);

		// The loop runs while cal1 is not after cal2, so equal dates yield one entry and a
		// reversed range yields none.
		while (!cal1.after(cal2)) {
			dates.add(cal1.getTime());
			cal1.add(Calendar.DATE, 1);
		}
		return dates;
	}

	/**
	 * Turns the alert label into reminder minutes, inserts or updates the event and reminder rows,
	 * then schedules the matching alarm.
	 */
	private void setAlarmSchedule() {
		String alarmBeforeValue = null;
		// None, or any label not listed, leaves the minutes null, so the reminder gets no minutes
		// and setEventAlarm sets no alarm. A null label becomes an empty string.
		if (ConstantData.alertValue != null) {
			if (ConstantData.alertValue.equalsIgnoreCase("none")) {
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("At time of event")) {
				alarmBeforeValue = "0";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("5 minutes before")) {
				alarmBeforeValue = "5";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("15 minutes before")) {
				alarmBeforeValue = "15";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("30 minutes before")) {
				alarmBeforeValue = "30";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("1 hour before")) {
				alarmBeforeValue = "60";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("2 hours before")) {
				alarmBeforeValue = "120";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("1 day before")) {
				alarmBeforeValue = "1440";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("2 days before")) {
				alarmBeforeValue = "2880";
			} else if (ConstantData.alertValue
					.equalsIgnoreCase("1 week before")) {
				alarmBeforeValue = "10080";
			}
		} else {
			ConstantData.alertValue = "";
		}
		if (from.equalsIgnoreCase("editEvent")) {
			// Edits are written only for access level 3; other levels just show a toast, and Done
			// still closes the screen.
			if (accessLevel.equalsIgnoreCase("3")) {
			ContentResolver cr = getContentResolver();
			Uri uri;

			if (Build.VERSION.SDK_INT <= 7) {
				uri = Uri.parse("content://calendar/events");

			} else {
				uri = Events.CONTENT_URI;
			}
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, startDateTimeInMillis);
			values.put(Events.DTEND, endDateTimeInMillis);
			values.put(Events.TITLE, txtTitle.getText().toString());
			values.put(Events.DESCRIPTION, edtNotes.getText().toString());
			values.put(Events.CALENDAR_ID, ConstantData.calId);
			values.put(Events.EVENT_LOCATION, edtLocation.getText().toString());
			values.put(Events.ALL_DAY, false);
			values.put(Events.HAS_ALARM, true);
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

				// The row is matched on the id and the calendar it was loaded from, while
				// CALENDAR_ID in the values carries the calendar picked now.
				String where = "_id LIKE ? and calendar_id=?";
				int count = cr.update(uri, values, where, new String[] {
						String.valueOf(eventId), String.valueOf(selectedCalendarId) });

				// Updates the reminder rows that already belong to the event; when the event has
				// none, the update count is zero and no reminder is added.
				ContentValues reminders = new ContentValues();
			reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
				reminders.put(CalendarContract.Reminders.METHOD,
						CalendarContract.Reminders.METHOD_ALERT);
				reminders.put(CalendarContract.Reminders.MINUTES,
						alarmBeforeValue);
			String whereReminder = "event_id LIKE ?";
			int countReminder = cr.update(Reminders.CONTENT_URI, reminders,
						whereReminder, new String[] { String.valueOf(eventId) });
				System.out.println("COUNT UPDATED::" + countReminder);
				System.out.println("COUNT UPDATED::" + count);
				// Re-arms the event's alarm from the possibly changed start time and alert.
				setEventAlarm(alarmBeforeValue, eventId);
		} else {
					Toast.makeText(AddEventActivity.this,
							"This event is not public, you cant edit it",
							Toast.LENGTH_LONG).show();
				}
		} else {
			// by default it will insert
			ContentResolver cr = getContentResolver();
			Uri uri;

			if (Build.VERSION.SDK_INT <= 7) {

				uri = Uri.parse("content://calendar/events");

			} else {
				uri = Events.CONTENT_URI;
			}

			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, startDateTimeInMillis);
			values.put(Events.DTEND, endDateTimeInMillis);
			values.put(Events.TITLE, txtTitle.getText().toString());
			values.put(Events.DESCRIPTION, edtNotes.getText().toString());
			// ConstantData.calId must not be null; an empty id falls back to calendar 1.
			if (ConstantData.calId.length() == 0) {
				values.put(Events.CALENDAR_ID, 1);
			} else {
				values.put(Events.CALENDAR_ID, ConstantData.calId);
			}
			values.put(Events.ALL_DAY, false);
			values.put(Events.EVENT_LOCATION, edtLocation.getText().toString());
			// Reminders inherits the events' access_level column name, so this marks the new event
			// public.
			values.put(Reminders.ACCESS_LEVEL, Reminders.ACCESS_PUBLIC);
			values.put(Events.HAS_ALARM, true);
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			Uri calUri = cr.insert(uri, values);
			// get the event ID that is the last element in the Uri
			String eventIdNum = calUri.getLastPathSegment();
			// The last path segment of the returned URI is the new row's numeric id, which links
			// the reminder and keys the alarm.
			long eventIdNumLong = Long.parseLong(eventIdNum);
			ContentValues reminders = new ContentValues();
			reminders.put(CalendarContract.Reminders.EVENT_ID, eventIdNumLong);
			reminders.put(CalendarContract.Reminders.METHOD,
					CalendarContract.Reminders.METHOD_ALERT);
			reminders.put(CalendarContract.Reminders.MINUTES, alarmBeforeValue);
			cr.insert(Reminders.CONTENT_URI, reminders);
			setEventAlarm(alarmBeforeValue, eventIdNum);
		}
	}

	/**
	 * Sets the event's AlarmService alarm at its start less the alert's minutes, in place of the
	 * one it had. No alert, or an alert time already past, leaves the event without an alarm.
	 */
	private void setEventAlarm(String alarmBeforeValue, String eventId) {
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = eventAlarm(eventId);
		// Cancelling first drops any alarm from an earlier save, even when the new alert is none
		// or already past. For example, a 15 minute alert on start S fires at S minus 900000 ms.
		alarm.cancel(pendingIntent);
		if (alarmBeforeValue != null) {
			long alertTime = startDateTimeInMillis - (Long.parseLong(alarmBeforeValue) * MILLISECONDS);
			if (System.currentTimeMillis() < alertTime) {
				alarm.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
			}
		}
	}

	/**
	 * The event's alarm, keyed by its id the way AddShiftActivity keys each shift's alarm.
	 */
	private PendingIntent eventAlarm(String eventId) {
		// The request code is the event id parsed as an int, so ids must be numeric and fit in an
		// int. The intent carries no extras, so alarms of different events differ only by that
		// code.
		return PendingIntent.getService(this, Integer.parseInt(eventId), new Intent(this, AlarmService.class), 1);
	}

	@SuppressLint("SimpleDateFormat")
	private long convertToMilliseconds(String dateFormatted) {
		long timeInMilliseconds = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date mDate;
		try {
			mDate = sdf.parse(dateFormatted);
			timeInMilliseconds = mDate.getTime();
			System.out.println("Date in milli :: " + timeInMilliseconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeInMilliseconds;
	}

	/**
	 * Writes the start date label and a 12-hour start time from hour and min. An hour of 0 shows
	 * as 12, so 0:05 PM reads "12:05PM". It also records the 24-hour start in alarmHour.
	 */
	public void updateDisplay(String date) {
		txtStartDate.setText(dayOfTheWeek + ", " + date);
		String minute = String.valueOf(min);
		String hou = String.valueOf(hour);
		if (minute.trim().length() == 1) {
			minute = "0" + minute;
		}
		if (hou.trim().length() == 1) {
			hou = "0" + hou;
		}
		if (hou.equalsIgnoreCase("00")) {
			hou = "12";
		}
		txtStartTime.setText(hou + ":" + minute + timeFormatValue);
		alarmHour = hourDisplay;
		alarmMin = min;
	}

	/**
	 * Writes the end labels one hour after the hour field, keeping timeFormatValue and the start's
	 * weekday. It is a label only, and the millis fields are left alone.
	 */
	public void updateDisplayToDate(String date) {
		String minute = String.valueOf(min);
		String hou = String.valueOf(hour);
		// This local hour shadows the field; only the copy is incremented, so the field keeps the
		// start hour.
		int hour = Integer.parseInt(hou);
		hour = hour + 1; /* adding one hour to start time */
		if (minute.trim().length() == 1) {
			minute = "0" + minute;
		}
		if (String.valueOf(hour).trim().length() == 1) {
			hou = "0" + String.valueOf(hour);
		} else {
			hou = String.valueOf(hour);
		}
		txtEndDate.setText(dayOfTheWeek + ", " + date);
		txtEndTime.setText(hou + ":" + minute + timeFormatValue);
	}

	// Normalizes a date string to yyyy-MM-dd
	@SuppressLint("SimpleDateFormat")
	private String formatDbDate(String currentDate) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd");
		return fmtOut.format(date);
	}

	// Converts a yyyy-MM-dd date string to dd MMM
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String dateString) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM");
		return fmtOut.format(date);
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the 1-based month is shifted for
	 * GregorianCalendar. The result goes to dayOfTheWeek, the start label's weekday.
	 */
	private void getDayFromDate(int year, int month, int day) {
		GregorianCalendar greg = new GregorianCalendar(year, month - 1, day);
		int i = greg.get(Calendar.DAY_OF_WEEK);
		if (i == 2) {
			dayOfTheWeek = "Mon";
		} else if (i == 3) {
			dayOfTheWeek = "Tue";
		} else if (i == 4) {
			dayOfTheWeek = "Wed";
		} else if (i == 5) {
			dayOfTheWeek = "Thu";
		} else if (i == 6) {
			dayOfTheWeek = "Fri";
		} else if (i == 7) {
			dayOfTheWeek = "Sat";
		} else if (i == 1) {
			dayOfTheWeek = "Sun";
		}
	}

	/**
	 * Same mapping as getDayFromDate, but it stores into dayOfTheWeekTo for the end date label.
	 */
	private void getDayFromDateTo(int year, int month, int day) {
		GregorianCalendar greg = new GregorianCalendar(year, month - 1, day);
		int i = greg.get(Calendar.DAY_OF_WEEK);
		if (i == 2) {
			dayOfTheWeekTo = "Mon";
		} else if (i == 3) {
			dayOfTheWeekTo = "Tue";
		} else if (i == 4) {
			dayOfTheWeekTo = "Wed";
		} else if (i == 5) {
			dayOfTheWeekTo = "Thu";
		} else if (i == 6) {
			dayOfTheWeekTo = "Fri";
		} else if (i == 7) {
			dayOfTheWeekTo = "Sat";
		} else if (i == 1) {
			dayOfTheWeekTo = "Sun";
		}
	}

	// function to display date time dialog
	private void showDateTimeDialog() {
		// Create the dialog for date time pick and time
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		// The picker opens on the preset day if one was passed, otherwise on the edited event's
		// start with its time, otherwise on the current date fields.
		if (selectedDate.trim().length() > 0) {
			String dates[] = selectedDate.split("-");
			String year = dates[0];
			String month = dates[1];
			String day = dates[2];
			mDateTimePicker.initDate(Integer.parseInt(year), Integer
					.parseInt(month) - 1, Integer.parseInt(day), null);
		} else if (from.equalsIgnoreCase("editEvent")) {
			mDateTimePicker.initDate(Integer.parseInt(fromYear),
					Integer.parseInt(fromMonth) - 1, Integer.parseInt(fromDay),
					null);
			mDateTimePicker.setDefaultTime(Integer.parseInt(toStartHour),
					Integer.parseInt(toStartMin));
		} else {
			mDateTimePicker.initDate(year, month - 1, day, null);
		}
		// A null setting or "12" means the 12-hour clock; anything else turns on the picker's
		// 24-hour view.
		String timeS = Settings.System.getString(
				getContentResolver(), Settings.System.TIME_12_24);
		boolean is24h = !(timeS == null || timeS.equals("12"));
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						year = mDateTimePicker.get(Calendar.YEAR);
						month = mDateTimePicker.get(Calendar.MONTH) + 1;
						day = mDateTimePicker
								.get(Calendar.DAY_OF_MONTH);
						startDateTimeInMillis = mDateTimePicker.getDateTimeMillis();
						System.out.println("DATE TIME MILLIS::"
								+ date);
						getDayFromDate(year, month,
								mDateTimePicker.get(Calendar.DAY_OF_MONTH));
						formattedDate = formatDate(year + "-" + month
																+ "-" + day);
						txtStartDate.setText(dayOfTheWeek + ","
								+ formattedDate);
						txtEndDate.setText(dayOfTheWeek + ","
								+ formattedDate);
						// to save into db
						startDateDbValue = formatDbDate(year + "-" + month
								+ "-" + day);
						// In 24-hour view only the start labels and millis change, so the end
						// millis and end time keep their earlier values.
						if (mDateTimePicker.is24HourView()) {
							txtStartTime.setText(mDateTimePicker
									.get(Calendar.HOUR_OF_DAY)
									+ ":"
									+ mDateTimePicker.get(Calendar.MINUTE));
						} else {
							String minute = String.valueOf(mDateTimePicker.get(Calendar.MINUTE));
							String hou = String.valueOf(mDateTimePicker.get(Calendar.HOUR));
							int hourDay = mDateTimePicker.get(Calendar.HOUR_OF_DAY);											
							// HOUR reports 12 o'clock as 0, so it is shown as 12 before padding.
							if (hou.equalsIgnoreCase("0")) {
								hou = "12";
							}
							if (minute.trim().length() == 1) {
								minute = "0" + minute;
							}
							if (hou.trim().length() == 1) {
								hou = "0" + hou;
							}
							timeFormat = mDateTimePicker
									.get(Calendar.AM_PM);
							if (timeFormat == Calendar.AM) {
								timeFormatValue = "AM";
							} else {
								timeFormatValue = "PM";
							}
							// Converts using the AM or PM suffix before the end computation below
							// flips it.
							convertStringToDateStart(startDateDbValue
									+ " " + hou + ":" + minute + " "
									+ timeFormatValue);
							String endHourToDisplay = "";
							
								txtStartTime.setText(hou + ":" + minute
										+ timeFormatValue);
							
								// The end label is one hour later. For example, 11:30 PM gives 12,
								// flips to AM and moves the end date label to the next day. A
								// start of 12:xx gives 13, which shows as 01.
								int endHour = Integer.parseInt(hou) + 1;
							if (endHour == 12) {
								if (timeFormatValue
										.equalsIgnoreCase("am")) {
									timeFormatValue = "PM";
								} else {
									timeFormatValue = "AM";
									formattedDate = formatDate(year
																	+ "-" + month
																	+ "-" + (day + 1));
									getDayFromDateTo(year, month, day + 1);
									txtEndDate.setText(dayOfTheWeekTo + ","
											+ formattedDate);
								}																
							} else if (endHour > 12) {
								endHour = endHour - 12;
							}
															
							if (String.valueOf(endHour).trim().length() == 1) {
								endHourToDisplay = "0" + String.valueOf(endHour);																	} else {
								endHourToDisplay = String.valueOf(endHour);
							}
								txtEndTime.setText(endHourToDisplay + ":" + minute
									+ timeFormatValue);
								// Start and end millis are rebuilt with seconds zeroed; hourDay +
								// 1 of 24 rolls over to the next day, so a 23:30 start ends at
								// 00:30.
								Calendar calendar = Calendar.getInstance();
							calendar.set(year, month - 1, day,
																		hourDay,
									Integer.parseInt(minute), 0);
									startDateTimeInMillis = calendar.getTimeInMillis();
									Calendar calendarEnd = Calendar.getInstance();
							calendarEnd.set(year, month - 1, day,
																		hourDay+ 1,
									Integer.parseInt(minute), 0);
									endDateTimeInMillis = calendarEnd.getTimeInMillis();
																				}
						// The 24-hour pick is kept so a later end dialog can default to one hour
						// after it.
						alarmHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
						alarmMin = mDateTimePicker.get(Calendar.MINUTE);
						mDateTimeDialog.dismiss();
					}
				});

		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});
		// The view mode is applied before the dialog is shown, so the first render matches the
		// system clock setting.
		mDateTimePicker.setIs24HourView(is24h);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Parses "yyyy-MM-dd hh:mm aa" text into StartDateConvert; when parsing fails, the value stays
	 * at the current time set just before.
	 */
	private void convertStringToDateStart(String Date) {
		Log.e("String start date",Date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
		StartDateConvert = new Date();
		try {
			StartDateConvert = dateFormat.parse(Date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(StartDateConvert);
		Log.e("Converter Start Date",StartDateConvert.toString());
	}

	/**
	 * Same as convertStringToDateStart, but the result goes to endDateConvert.
	 */
	private void convertStringToDateEnd(String Date) {
		Log.e("String end date",Date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
		endDateConvert = new Date();
		try {
			endDateConvert = dateFormat.parse(Date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(endDateConvert);
		Log.e("Converter end Date",endDateConvert.toString());
	}

	// function to display date time dialog
	private void showDateTimeDialogEnd() {
		// Create the dialog for date time pick and time
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		// With a preset day, the end picker opens on that day at one hour after the remembered
		// start; in edit mode it opens on the stored end.
		if (selectedDate.trim().length() > 0) {
			String dates[] = selectedDate.split("-");
			String year = dates[0];
			String month = dates[1];
			String day = dates[2];
			mDateTimePicker.initDate(Integer.parseInt(year), Integer
					.parseInt(month) - 1, Integer.parseInt(day), null);
			mDateTimePicker.setDefaultTime(alarmHour + 1, alarmMin);
		} else if (from.equalsIgnoreCase("editEvent")) {
			mDateTimePicker.initDate(Integer.parseInt(toYear),
					Integer.parseInt(toMonth) - 1, Integer.parseInt(toDay), null);
			mDateTimePicker.setDefaultTime(Integer.parseInt(toEndHour),
					Integer.parseInt(toEndMin));
		} else {
			mDateTimePicker.initDate(year, month - 1, day, null);
		}
		String timeS = Settings.System.getString(
				getContentResolver(), Settings.System.TIME_12_24);
		boolean is24h = !(timeS == null || timeS.equals("12"));
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(
				new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						year = mDateTimePicker.get(Calendar.YEAR);
						month = mDateTimePicker.get(Calendar.MONTH) + 1;
						day = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
						endDateTimeInMillis = mDateTimePicker.getDateTimeMillis();
						System.out.println("DATE TIME MILLIS END::"
								+ date);
						getDayFromDate(year, month,
								mDateTimePicker.get(Calendar.DAY_OF_MONTH));
						formattedDate = formatDate(year + "-" + month
															+ "-" + day);
						txtEndDate.setText(dayOfTheWeek + ","
								+ formattedDate);
						// to save into db
						endDateDbValue = formatDbDate(year + "-" + month
								+ "-" + day);
						// In 24-hour view endDateTimeInMillis comes from the picker; the 12-hour
						// branch recomputes it from the parts with seconds set to zero.
						if (mDateTimePicker.is24HourView()) {
							txtEndTime.setText(mDateTimePicker
									.get(Calendar.HOUR_OF_DAY)
									+ ":"
									+ mDateTimePicker.get(Calendar.MINUTE));
						} else {
							String minute = String.valueOf(mDateTimePicker.get(Calendar.MINUTE));
							String hou = String.valueOf(mDateTimePicker.get(Calendar.HOUR));
							int hourEndDay = mDateTimePicker
									.get(Calendar.HOUR_OF_DAY);
							if (hou.equalsIgnoreCase("0")) {
								hou = "12";
							}
							if (minute.trim().length() == 1) {
								minute = "0" + minute;
							}
							if (hou.trim().length() == 1) {
								hou = "0" + hou;
							}
							timeFormat = mDateTimePicker
									.get(Calendar.AM_PM);
							if (timeFormat == Calendar.AM) {
								timeFormatValue = "AM";
							} else {
								timeFormatValue = "PM";
							}
							convertStringToDateEnd(endDateDbValue
									+ " " + hou + ":" + minute + " "
									+ timeFormatValue);
							txtEndTime.setText(hou + ":" + minute
									+ timeFormatValue);
							Calendar calendar = Calendar.getInstance();
							calendar.set(year, month - 1, day,
									hourEndDay,
									Integer.parseInt(minute), 0);
									endDateTimeInMillis = calendar.getTimeInMillis();
						}
						mDateTimeDialog.dismiss();
					}
				});

		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});
		mDateTimePicker.setIs24HourView(is24h);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Writes the event to the local table. Edit mode reuses eventId as the key. Add mode takes a
	 * running counter from default preferences and stores the next value synchronously with
	 * commit, so ids increase across launches.
	 */
	private void saveDataToDB() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(AddEventActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (from.equalsIgnoreCase("editEvent")) {
			eventIdCount = Integer.parseInt(eventId);
		} else {
			eventIdCount = sharedPreferences.getInt("COUNT", 1027);
		}
		eventData.put("eventId", String.valueOf(eventIdCount));
		if (!from.equalsIgnoreCase("editEvent")) {
			editor.putInt("COUNT", eventIdCount + 1);
			editor.commit();
		}
		eventData.put("title", txtTitle.getText().toString());
		eventData.put("location", edtLocation.getText().toString());
		eventData.put("calName", ConstantData.calendarValue);
		eventData.put("calId", ConstantData.calId);
		eventData.put("startDate", startDateDbValue);
		eventData.put("startTime", txtStartTime.getText().toString());
		eventData.put("endDate", endDateDbValue);
		eventData.put("endTime", txtEndTime.getText().toString());
		eventData.put("alarm", ConstantData.alertValue);
		eventData.put("notes", edtNotes.getText().toString());
		eventData.put("weekOfYear", String.valueOf(weekOfyear));
		if (from.equalsIgnoreCase("editEvent")) {
			dataProvider.UpdateRowForEvent(TABLENAME, eventData, eventId);
		} else {
			dataProvider.InsertRow(TABLENAME, eventData);
		}

		finish();
	}

	private void updateAlert(String eventId) {

	}

	/**
	 * month goes into Calendar.MONTH unchanged, so callers pass it 0-based; seconds and
	 * milliseconds are zeroed.
	 */
	private long convertToUnixTimeStamp(int year, int month, int day, int hour,
			int min) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int AM_OR_PM;
		if (hour < 12) {
			AM_OR_PM = Calendar.PM;
		} else {
			AM_OR_PM = Calendar.AM;
		}
		c.set(Calendar.AM_PM, AM_OR_PM);
		return c.getTimeInMillis();
	}

	/**
	 * Resets the shared picker values to their defaults so the next screen that opens starts from
	 * them.
	 */
	@Override
	protected void onDestroy() {
		ConstantData.fromMap = false;
		ConstantData.alertValue = "Alert";
		ConstantData.calendarValue = "Other Calendars";
		ConstantData.isFromAlertAct = false;
		ConstantData.isFromCalendar = false;
		super.onDestroy();
	}

	/**
	 * Returns true only when Google Play services reports SUCCESS for this device.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unless the calendar picker just returned, the default calendar becomes the last visible
		// calendar in ascending id order, which is the highest id. This also runs after onCreate,
		// so an edited event's calendar is replaced here as well.
		if (!ConstantData.isFromCalendar) {
			getCalendarList();
			for (int i = 0; i < calendarData.size(); i++) {
				if (i == calendarData.size() - 1) {
					ConstantData.calendarValue = calendarData.get(i).get(
							"name");
					ConstantData.calId = calendarData.get(i)
							.get("calId");
				}
			}
		}
		// A returning alert picker shows its choice; otherwise add mode shows None, and edit mode
		// keeps the label set in onCreate.
		if (ConstantData.isFromAlertAct) {
			txtAlert.setText("Alert");
			txtSelectedALertValue.setText(ConstantData.alertValue);
		} else if (!from.equalsIgnoreCase("editEvent")) {
			txtSelectedALertValue.setText("None");
		}
			txtCalendar.setText("Other Calendar");
		// "Other Calendars" is the reset value from onDestroy and shows as an empty label.
		if (ConstantData.calendarValue.equalsIgnoreCase("Other Calendars")) {
			txtSelectedValueCalendar.setText("");
		} else {
			txtSelectedValueCalendar.setText(ConstantData.calendarValue);
		}
	}

	/**
	 * Reads only visible calendars, ordered by _ID ascending, taking the NAME column as the name,
	 * and appends them to calendarData.
	 */
	private void getCalendarList() {
		String[] projection = new String[] { CalendarContract.Calendars._ID,
				CalendarContract.Calendars.NAME,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.ACCOUNT_TYPE };
		Cursor calCursor = getContentResolver().query(
				CalendarContract.Calendars.CONTENT_URI,
				projection,
				CalendarContract.Calendars.VISIBLE + " = 1", // Calendars required where visiblity = 1
				null,								
				CalendarContract.Calendars._ID + " ASC");
				if (calCursor.moveToFirst()) {
					do {
						calendars = new HashMap<String, String>();
						long calID = calCursor.getLong(0);
						String displayName = calCursor.getString(1);
						System.out.println("Calendar Name:" + displayName);
						System.out.println("Calendar Id:" + calID);
				calendars.put("name", displayName);
						calendars.put("calId", String.valueOf(calID));
							calendarData.add(calendars);
					} while (calCursor.moveToNext());
				}
				calCursor.close();
			}

	/**
	 * Marks the return to the shift month view and clears the alert choice before closing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ConstantData.isFromShiftForMonth = true;		
		ConstantData.month = month;
		ConstantData.alertValue = "";
		ConstantData.isFromAddShift = true;
		finish();
	}

	/**
	 * Asks for a manual sync on each account whose calendar authority is marked syncable (a value
	 * above 0), so a delete reaches the server.
	 */
	private void RequestCalendarSync() {
		final AccountManager aManager = AccountManager.get(this);
		final Account[] accounts = aManager.getAccounts();
		int isSyncable = 0;
		for (Account item : accounts) {
			isSyncable = ContentResolver.getIsSyncable(item,	CalendarContract.AUTHORITY);
			if (isSyncable > 0) {
				final Bundle options = new Bundle();
				options.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				ContentResolver.requestSync(item,
						CalendarContract.AUTHORITY, options);
			}
		}

	}

	// formats a 24-hour time as hh:mm AM/PM
	private String doTimeFormat(int hours, int mins) {
		String minutes = "";
		String hour = "";
		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12) {
			timeSet = "PM";
		} else
			timeSet = "AM";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);
		if (hours < 10)
			hour = "0" + hours;
		else hour = String.valueOf(hours);
		String aTime = new StringBuilder().append(hour).append(':')
				.append(minutes).append(" ").append(timeSet).toString();
		return aTime;
	}
}
