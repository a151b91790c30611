/*
 * Shows a form to add a new shift or edit a stored one, keeps it as a row of the Shift table
 * through GardeBexDataProvider, and sets or cancels alarms for the days the shift covers. onCreate
 * reads the launching intent and the morning default times, then initView either loads the stored
 * row or builds a one-day shift on the selected or current date, and wires the handlers. The date
 * dialogs, the three shift buttons and onResume keep rewriting shared fields: year, month and day,
 * the hour and minute strings, and the start and end times in milliseconds. onResume also runs on
 * return from ShiftTimeActivity and ShiftAlertActivity. Done checks the dates, then saveDataToDB
 * writes the row and, with the alarm switch on, setAlarmAlert queues one alert time per day, which
 * setAlarmSchedule hands to AlarmManager. Static ConstantData fields carry the alert choice, the
 * picked times and the return flags between these screens.
 */
package com.Gardebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Gardebex.caching.GardeBexDataProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Expects the extras "from" and "SelectedDate" to be non-null, since initView calls methods on
 * both without a check. A "from" of "edit", in any case, selects edit mode, which also needs
 * SHIFT_ID to name a stored row whose id is an integer string.
 */
public class AddShiftActivity extends Activity {

	/**
	 * txtFrom and txtTo show "weekday, dd MMM yyyy", built by updateDisplay and
	 * updateDisplayToDate; Done requires both to be non-empty.
	 */
	private TextView txtFrom, txtTo, txtShiftTime, txtAlert, txtCancel,
			txtDone, txtDeleteShift, txtDefaultTime, txtSelectedValueShiftTime,
			txtAlertSelected, txtHeaderShiftLabel;
	private RelativeLayout layout;
	private LinearLayout shiftTimeLayout, alertBeforeLayout;
	/**
	 * Selection shows only through the background drawable: each handler marks its own button
	 * selected and the other two normal.
	 */
	private RadioButton radioKukdo, radioSun, radioMoon;
	private CheckBox chkAlaram;
	/**
	 * One of "morning", "afternoon" or "night". It is saved as shiftPortion and sent to
	 * ShiftTimeActivity as SelectedShift, and onResume uses it to run the afternoon or night
	 * handler again.
	 */
	private String shiftTime = "morning";
	/**
	 * Decides whether saving sets any alarms.
	 */
	private boolean alarmValue = false;
	private EditText txtFacility, txtNotes, edtFacility;
	/**
	 * from is the mode extra. TABLENAME is the table given to createTrackTable, InsertRow,
	 * UpdateRowForShift and deleteRow. alarmValueDB holds alarmValue as "yes" or "no" for the
	 * isAlarm column.
	 */
	private String from, TABLENAME = "Shift", alarmValueDB = "no";
	private GardeBexDataProvider dataProvider;
	/**
	 * fromDate and toDate keep the displayed text of txtFrom and txtTo; the stored form of the
	 * dates lives in fromDateDB and toDateDB.
	 */
	private String fromDate, toDate, facility = "", notes = "";
	private Button btnDone;

	/**
	 * Ids for onCreateDialog, which builds a DatePickerDialog with the From or To listener.
	 */
	private static final int DATE_DIALOG_ID = 111;
	private static final int DATE_DIALOG_ID_TO = 222;
	/**
	 * year, month (1-based) and day are the From date. The edit load, the From dialog and
	 * datePickerListener write them, and the shift buttons and onResume build the start time from
	 * them.
	 */
	private int year, month, day;
	/**
	 * In edit mode these hold the stored From and To dates. cancelShiftAlarms counts alarm days
	 * from them, and the dialogs open on them when no SelectedDate is given.
	 */
	private int hour, min, editYear, editMonth, editDay, editYearTo,
			editMonthTo, editDayTo;
	/**
	 * Stored start and end times split at ':' into hour and minute. In add mode every entry is an
	 * empty string.
	 */
	String[] shiftArrStart, shiftArrEnd;

	/**
	 * Queue of alert times in epoch milliseconds: setAlarmAlert appends one and setAlarmSchedule
	 * schedules the head and removes it. It is static, so a single list is shared by every
	 * instance, and each initView makes a new one.
	 */
	public static ArrayList<Long> milliArrayForShift;

	/**
	 * Hour and minute as decimal strings, often unpadded such as "7" or "0". They come from
	 * preferences, hard defaults, ConstantData or the stored row, and Integer.parseInt reads them
	 * wherever a time is built.
	 */
	private String startHour = "07", startMin = "0",
			endHour = "15", endMin = "30", AMPM = "AM", dayOfTheWeek,
			dayOfTheWeekTo;

	private PendingIntent pendingIntentForShift;
	/**
	 * The shift's first start and its end on the To date, in epoch milliseconds; setAlarmAlert
	 * steps one day at a time from the first toward the second. MILLISECONDS is one minute, used
	 * to subtract the alert offset.
	 */
	private long startDateTimeInMillis, endDateTimeInMillis, MILLISECONDS = 60000;
	/**
	 * saveDataToDB fills shiftData with the column keys that initView reads back through
	 * shiftEditData in edit mode.
	 */
	private HashMap<String, String> shiftData;
	private ArrayList<HashMap<String, String>> shiftEditData;
	/**
	 * shiftTimeStart and shiftTimeEnd are the times saved to the row, as "HH:mm" or, after
	 * onResume, "HH : mm". fromDateDB and toDateDB are "year-month-day" with unpadded month and
	 * day. currentDate is the screen's opening date, which neither date may fall before.
	 */
	private String shiftId, shiftTimeStart = "07:00", shiftTimeEnd = "15:30",
			formattedDate, formattedDateTo, currentDate, fromDateDB,
			toDateDB;
	/**
	 * Midnight of fromDateDB and toDateDB, compared on Done so the To date cannot come before the
	 * From date.
	 */
	private Date startDateConvert, endDateConvert;

	/**
	 * Shift id used as the alarm request code; saveDataToDB sets it before any alarm is scheduled.
	 */
	private int shiftIdCount = 0;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * The SelectedDate extra as "year-month-day". When non-empty it sets the opening date and the
	 * date both dialogs start on.
	 */
	private String selectedDate = "";
	String startTime;
	String endTime;
	private String selectedShiftAlertTime = "";
	/**
	 * True only while an edited shift's stored times should stay in force. Opening the shift time
	 * screen, Cancel and saving all set it to false, and onResume then stops restoring the stored
	 * times.
	 */
	private boolean isFromEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_shift);

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(AddShiftActivity.this);
		editor = sharedPreferences.edit();

		// Resets the shared alert choice so a new shift starts at "At time"; edit mode later
		// replaces it with the stored value.
		ConstantData.alertValue = "At time";
		selectedDate = getIntent().getStringExtra("SelectedDate");

		try {
			shiftId = getIntent().getStringExtra("SHIFT_ID");
			from = getIntent().getStringExtra("from");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getInt returns 0 for an unset key, and the check below reads that as no saved default.
		startHour = String.valueOf(sharedPreferences.getInt("morningStartHour",
				0));
		startMin = String
				.valueOf(sharedPreferences.getInt("morningStartMin", 0));
		endHour = String.valueOf(sharedPreferences.getInt("morningEndHour", 0));
		endMin = String.valueOf(sharedPreferences.getInt("morningEndMin", 0));

		// A start or an end of exactly 0:0 counts as unset, and both ends then fall back to 07:00
		// to 15:30. Example: a saved 6:0 to 0:0 becomes 07:00 to 15:30.
		if ((startHour.equalsIgnoreCase("0") && startMin
				.equalsIgnoreCase("0"))
				|| (endHour.equalsIgnoreCase("0") && endMin
						.equalsIgnoreCase("0"))) {
			startHour = "07";
			startMin = "0";
			endHour = "15";
			endMin = "30";
			shiftTimeStart = "07:00";
			shiftTimeEnd = "15:30";
		}

		// initView relies on from, shiftId and selectedDate, which are read above.
		initView();

	}

	private void initView() {
		txtFrom = (TextView) findViewById(R.id.txtFromTime);
		txtTo = (TextView) findViewById(R.id.txtToTime);
		radioKukdo = (RadioButton) findViewById(R.id.radioKukdo);
		radioSun = (RadioButton) findViewById(R.id.radioSun);
		radioMoon = (RadioButton) findViewById(R.id.radioMoon);
		chkAlaram = (CheckBox) findViewById(R.id.chkAlarm);
		txtShiftTime = (TextView) findViewById(R.id.txtShiftTime);
		txtFacility = (EditText) findViewById(R.id.txtFacility);
		txtNotes = (EditText) findViewById(R.id.txtNotes);
		txtAlert = (TextView) findViewById(R.id.txtAlert);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtDeleteShift = (TextView) findViewById(R.id.txtDeleteShift);
		layout = (RelativeLayout) findViewById(R.id.relLayout);
		edtFacility = (EditText) findViewById(R.id.edtFacility);
		txtDefaultTime = (TextView) findViewById(R.id.txtDefaultTime);
		btnDone = (Button) findViewById(R.id.btnDone);
		shiftTimeLayout = (LinearLayout) findViewById(R.id.shiftTimeLayout);
		txtSelectedValueShiftTime = (TextView) findViewById(R.id.txtSelectedValueShiftTime);
		txtAlertSelected = (TextView) findViewById(R.id.txtAlertSelected);
		alertBeforeLayout = (LinearLayout) findViewById(R.id.alertBeforeLayout);
		txtHeaderShiftLabel = (TextView) findViewById(R.id.txtHeaderShiftLabel);

		// The alert row starts grey and inactive. It turns black when the switch is turned on or
		// when an edited shift has isAlarm "yes".
		txtAlert.setTextColor(Color.GRAY);
		txtAlertSelected.setTextColor(Color.GRAY);

		dataProvider = new GardeBexDataProvider(AddShiftActivity.this);
		shiftData = new HashMap<String, String>();
		// A new static queue drops any alert times left over from an earlier screen.
		milliArrayForShift = new ArrayList<Long>();
		shiftEditData = new ArrayList<HashMap<String, String>>();

		selectedDate = getIntent().getStringExtra("SelectedDate");

		// Add mode asks the provider to create the Shift table before any insert; edit mode shows
		// the delete link instead.
		if (!from.equalsIgnoreCase("edit")) {
			dataProvider.createTrackTable(TABLENAME);
			txtHeaderShiftLabel.setText("Add Shift");
		} else {
			txtDeleteShift.setVisibility(View.VISIBLE);
			txtHeaderShiftLabel.setText("Edit Shift");
		}

		// SelectedDate is split on '-' into year, 1-based month and day. Without it, Calendar's
		// 0-based month gets 1 added so both paths give the same form. Example: month part 3 gives
		// month 3.
		if (selectedDate.trim().length() > 0) {
			String[] dates = selectedDate.split("-");
			Calendar c = Calendar.getInstance();
			year = Integer.parseInt(dates[0]);
			month = Integer.parseInt(dates[1]);
			day = Integer.parseInt(dates[2]);
			hour = c.get(Calendar.HOUR);
			min = c.get(Calendar.MINUTE);
		} else {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR);
			min = c.get(Calendar.MINUTE);
		}

		// Edit mode loads the rows for shiftId and reads only the first, assuming every column
		// below is present.
		if (from.equalsIgnoreCase("edit")) {
			isFromEdit = true;
			shiftEditData = dataProvider.getShiftDataWithWhere(shiftId);
			selectedShiftAlertTime = shiftEditData.get(0).get("shiftAlert");

			// These locals hide the fields of the same names, so the text-view assignments further
			// down update the locals and not the fields.
			String fromDate = shiftEditData.get(0).get("fromData");
			String toDate = shiftEditData.get(0).get("toData");

			String[] splitArrFrom = fromDate.split("-");
			String[] splitArrTo = toDate.split("-");

			String fromYear = splitArrFrom[0];
			String fromMonth = splitArrFrom[1];
			String fromDay = splitArrFrom[2];

			String toYear = splitArrTo[0];
			String toMonth = splitArrTo[1];
			String toDay = splitArrTo[2];

			// getDayFromDate has to run before the text is built, because it sets dayOfTheWeek,
			// which the text uses.
			getDayFromDate(Integer.parseInt(fromYear),
					Integer.parseInt(fromMonth), Integer.parseInt(fromDay));
			formattedDate = formatDate(fromYear + "-" + fromMonth + "-"
					+ fromDay);

			getDayFromDateTo(Integer.parseInt(toYear),
					Integer.parseInt(toMonth), Integer.parseInt(toDay));
			formattedDateTo = formatDate(toYear + "-" + toMonth + "-" + toDay);

			txtFrom.setText(dayOfTheWeek + ", " + formattedDate);
			fromDate = txtFrom.getText().toString();
			txtTo.setText(dayOfTheWeekTo + ", " + formattedDateTo);
			toDate = txtTo.getText().toString();

			// Taken before year, month and day are replaced below, so currentDate holds the
			// selected date or today, the earliest date Done accepts.
			currentDate = year + "-" + month + "-" + day;

			fromDateDB = fromYear + "-" + fromMonth + "-" + fromDay;
			toDateDB = toYear + "-" + toMonth + "-" + toDay;

			editYear = Integer.parseInt(fromYear);
			editMonth = Integer.parseInt(fromMonth);
			editDay = Integer.parseInt(fromDay);

			editYearTo = Integer.parseInt(toYear);
			editMonthTo = Integer.parseInt(toMonth);
			editDayTo = Integer.parseInt(toDay);

			// From here on the screen's date is the shift's From date, on which its start lies.
			year = editYear;
			month = editMonth;
			day = editDay;

			// CONVERSION STRING TO DATE START
			convertStringToDateStart(fromDateDB);
			convertStringToDateEnd(toDateDB);

			// A value other than the three names leaves the buttons at their layout backgrounds
			// but still becomes shiftTime.
			String shiftPortion = shiftEditData.get(0).get("shiftPortion");
			if (shiftPortion.equalsIgnoreCase("morning")) {
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_selected);
				radioSun.setBackgroundResource(R.drawable.radio_btn_normal);
				radioMoon.setBackgroundResource(R.drawable.radio_btn_normal);
			} else if (shiftPortion.equalsIgnoreCase("afternoon")) {
				radioSun.setBackgroundResource(R.drawable.radio_btn_selected);
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_normal);
				radioMoon.setBackgroundResource(R.drawable.radio_btn_normal);
			} else if (shiftPortion.equalsIgnoreCase("night")) {
				radioMoon.setBackgroundResource(R.drawable.radio_btn_selected);
				radioSun.setBackgroundResource(R.drawable.radio_btn_normal);
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_normal);
			}

			shiftTime = shiftPortion;
			// The stored flag restyles the switch and the alert row but does not change
			// chkAlaram's checked state, so its change listener does not run here.
			String isAlarm = shiftEditData.get(0).get("isAlarm");
			if (isAlarm.equalsIgnoreCase("yes")) {
				chkAlaram.setBackgroundResource(R.drawable.on_btn);
				alarmValue = true;
				alarmValueDB = "yes";
				alertBeforeLayout
						.setBackgroundResource(R.drawable.navigation_box_selector);
				txtAlert.setTextColor(Color.BLACK);
				txtAlertSelected.setTextColor(Color.BLACK);
			} else if (isAlarm.equalsIgnoreCase("no")) {
				chkAlaram.setBackgroundResource(R.drawable.off_btn);
				alarmValue = false;
				alarmValueDB = "no";
				txtAlert.setTextColor(Color.GRAY);
				txtAlertSelected.setTextColor(Color.GRAY);
				alertBeforeLayout
						.setBackgroundResource(R.drawable.disablealerttime_arrow);
				alertBeforeLayout.setOnClickListener(null);
			}

			// Stored times may be "07:00" or "07 : 00"; splitting on ':' and trimming each part
			// reads both.
			startTime = shiftEditData.get(0).get("shiftTimeStart");
			endTime = shiftEditData.get(0).get("shiftTimeEnd");

			shiftArrStart = startTime.split(":");
			shiftArrEnd = endTime.split(":");

			// Skipped on return from ShiftTimeActivity, because onResume shows the picked times in
			// that case.
			if (!ConstantData.isFromShiftTimeAct) {
				txtShiftTime.setText("Shift time(Optional)");
				txtSelectedValueShiftTime.setText(doTimeFormat(
						Integer.parseInt(shiftArrStart[0].trim()),
						Integer.parseInt(shiftArrStart[1].trim()))
						+ " to "
						+ doTimeFormat(Integer.parseInt(shiftArrEnd[0].trim()),
								Integer.parseInt(shiftArrEnd[1].trim())));
			}

			shiftTimeStart = startTime;
			shiftTimeEnd = endTime;

			// Copying the stored alert into ConstantData makes it the value saved and scheduled,
			// unless ShiftAlertActivity changes it.
			String alertValue = shiftEditData.get(0).get("shiftAlert");
			ConstantData.alertValue = alertValue;

			txtAlert.setText("Alarm before shift time");
			txtAlertSelected.setText(ConstantData.alertValue);
			facility = shiftEditData.get(0).get("facility");
			notes = shiftEditData.get(0).get("notes");
			txtFacility.setText(facility);
			txtNotes.setText(notes);

			// Months are passed 0-based. The start uses the From date and the end uses the To
			// date, so setAlarmAlert covers every day between them.
			startDateTimeInMillis = convertToUnixTimeStamp(
					Integer.parseInt(fromYear),
					Integer.parseInt(fromMonth) - 1,
					Integer.parseInt(fromDay),
					Integer.parseInt(shiftArrStart[0].trim()),
					Integer.parseInt(shiftArrStart[1].trim()));
			endDateTimeInMillis = convertToUnixTimeStamp(editYearTo, editMonthTo - 1, editDayTo,
					Integer.parseInt(shiftArrEnd[0].trim()),
					Integer.parseInt(shiftArrEnd[1].trim()));

		} else {
			// Empty strings instead of nulls let shiftTimeLayout's trim checks pass empty extras
			// in add mode.
			shiftArrStart = new String[2];
			shiftArrEnd = new String[2];
			shiftArrStart[0] = "";
			shiftArrStart[1] = "";
			shiftArrEnd[0] = "";
			shiftArrEnd[1] = "";

			// A new shift starts and ends on the opening date at the current times; picking a To
			// date recomputes the end.
			startDateTimeInMillis = convertToUnixTimeStamp(year, month - 1, day,
					Integer.parseInt(startHour), Integer.parseInt(startMin));
			endDateTimeInMillis = convertToUnixTimeStamp(year, month - 1, day,
					Integer.parseInt(endHour), Integer.parseInt(endMin));

			// Both texts show the opening date until a dialog changes them.
			getDayFromDate(year, month, day);
			getDayFromDateTo(year, month, day);

			formattedDate = formatDate(year + "-" + month + "-" + day);
			formattedDateTo = formatDate(year + "-" + month + "-" + day);

			updateDisplay(formattedDate);
			updateDisplayToDate(formattedDateTo);

			currentDate = year + "-" + month + "-" + day;

			fromDateDB = year + "-" + month + "-" + day;
			toDateDB = year + "-" + month + "-" + day;

			// CONVERSION STRING TO DATE START
			convertStringToDateStart(fromDateDB);
			convertStringToDateEnd(toDateDB);
		}

		txtDefaultTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddShiftActivity.this,
						DefaultTimeActivity.class));
			}
		});

		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
			}
		});

		txtDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (txtFrom.getText().toString().trim().length() > 0
						&& txtTo.getText().toString().trim().length() > 0) {
					// DATE COMPARISON
					String myFormatString = "yyyy-MM-dd";
					// Parsing with this pattern accepts the unpadded "year-month-day" strings
					// built here, because SimpleDateFormat ignores the field width when it parses
					// numbers.
					SimpleDateFormat df = new SimpleDateFormat(myFormatString);
					Date start = null;
					Date end = null;
					Date current = null;

					try {
						start = df.parse(fromDateDB);
						end = df.parse(toDateDB);
						current = df.parse(currentDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// First rejects a From or To date before currentDate, then a To date before
					// the From date. Only the dates are compared, so a same-day shift passes
					// whatever its times. Example: From and To both equal to currentDate pass both
					// checks.
					if (!start.before(current) && !end.before(current)) {
						if (endDateConvert.before(startDateConvert)) {
							Toast.makeText(
									AddShiftActivity.this,
									"You can't select previous date, please select date proper",
									Toast.LENGTH_LONG).show();
						} else {
							// saveDataToDB runs before finish so the row and the alarms are in
							// place; in add mode it also posts a delayed finish of its own.
							saveDataToDB();
							finish();
						}
					} else {
						Toast.makeText(
								AddShiftActivity.this,
								"You can't select previous date, please select date proper",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddShiftActivity.this,
							"Please fill the required values",
							Toast.LENGTH_LONG).show();
				}
				// A rejection shows its toast and leaves the screen open for the user to correct.
			}

		});

		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the return flags and month in ConstantData for the screen below; if the
				// displayMonth extra is absent, this screen's month is used.
				isFromEdit = false;
				ConstantData.isFromAddShift = true;
				ConstantData.isFromShiftForMonth = true;
				ConstantData.month = getIntent().getIntExtra("displayMonth",
						month);
				finish();
			}
		});

		txtDeleteShift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alarms are cancelled from the stored dates before the row is deleted. Both steps
				// use shiftId, which must be the id the row and the alarms were created with.
				cancelShiftAlarms();

				dataProvider.deleteRow(TABLENAME, shiftId);
				ConstantData.isFromAddShift = true;
				ConstantData.isFromShiftForMonth = true;
				ConstantData.month = getIntent().getIntExtra("displayMonth",
						month);
				finish();
			}
		});

		// CALENDER SETTINGS
		txtFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});

		txtTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialogEnd();
			}
		});

		radioKukdo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftTime = "morning";
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_selected);
				radioSun.setBackgroundResource(R.drawable.radio_btn_normal);
				radioMoon.setBackgroundResource(R.drawable.radio_btn_normal);

				// Reloads the morning times from preferences with the same unset rule and 07:00 to
				// 15:30 default as onCreate. Only the start time is recomputed;
				// endDateTimeInMillis keeps its last value.
				startHour = String.valueOf(sharedPreferences.getInt(
						"morningStartHour", 0));
				startMin = String.valueOf(sharedPreferences.getInt(
						"morningStartMin", 0));
				endHour = String.valueOf(sharedPreferences.getInt(
						"morningEndHour", 0));
				endMin = String.valueOf(sharedPreferences.getInt(
						"morningEndMin", 0));

				if ((startHour.equalsIgnoreCase("0") && startMin
						.equalsIgnoreCase("0"))
						|| (endHour.equalsIgnoreCase("0") && endMin
								.equalsIgnoreCase("0"))) {
					startHour = "07";
					startMin = "0";
					endHour = "15";
					endMin = "30";
					shiftTimeStart = "07:00";
					shiftTimeEnd = "15:30";
				} else {
					shiftTimeStart = startHour + ":" + startMin;
					shiftTimeEnd = endHour + ":" + endMin;
				}

				// Calendar.getInstance keeps the current millisecond and this set call does not
				// clear it, so only the seconds are zero here.
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month - 1, day,
						Integer.parseInt(startHour),
						Integer.parseInt(startMin), 0);
				startDateTimeInMillis = calendar.getTimeInMillis();

				// A start hour or end hour of "0" blanks the shown time. Example: a saved 0:30 to
				// 8:0 passes the unset rule but shows nothing.
				if (!startHour.equalsIgnoreCase("0")
						&& !endHour.equalsIgnoreCase("0")) {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText(doTimeFormat(
							Integer.parseInt(startHour),
							Integer.parseInt(startMin))
							+ " To "
							+ doTimeFormat(Integer.parseInt(endHour),
									Integer.parseInt(endMin)));
				} else {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText("");
				}

			}
		});

		radioSun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the morning handler, using the afternoon keys and a 13:30 to 22:00
				// default.
				shiftTime = "afternoon";
				radioSun.setBackgroundResource(R.drawable.radio_btn_selected);
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_normal);
				radioMoon.setBackgroundResource(R.drawable.radio_btn_normal);

				startHour = String.valueOf(sharedPreferences.getInt(
						"afternoonStartHour", 0));
				startMin = String.valueOf(sharedPreferences.getInt(
						"afternoonStartMin", 0));
				endHour = String.valueOf(sharedPreferences.getInt(
						"afternoonEndHour", 0));
				endMin = String.valueOf(sharedPreferences.getInt(
						"afternoonEndMin", 0));

				if ((startHour.equalsIgnoreCase("0") && startMin
						.equalsIgnoreCase("0"))
						|| (endHour.equalsIgnoreCase("0") && endMin
								.equalsIgnoreCase("0"))) {

					startHour = "13";
					startMin = "30";
					endHour = "22";
					endMin = "0";
					shiftTimeStart = "13:30";
					shiftTimeEnd = "22:00";
				} else {
					shiftTimeStart = startHour + ":" + startMin;
					shiftTimeEnd = endHour + ":" + endMin;
				}

				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month - 1, day,
						Integer.parseInt(startHour),
						Integer.parseInt(startMin), 0);
				startDateTimeInMillis = calendar.getTimeInMillis();

				if (!startHour.equalsIgnoreCase("0")
						&& !endHour.equalsIgnoreCase("0")) {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText(doTimeFormat(
							Integer.parseInt(startHour),
							Integer.parseInt(startMin))
							+ " to "
							+ doTimeFormat(Integer.parseInt(endHour),
									Integer.parseInt(endMin)));
				} else {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText("");
				}
			}
		});

		radioMoon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps with the night keys. The 21:30 to 07:30 default ends earlier in the
				// day than it starts.
				shiftTime = "night";
				radioMoon.setBackgroundResource(R.drawable.radio_btn_selected);
				radioSun.setBackgroundResource(R.drawable.radio_btn_normal);
				radioKukdo.setBackgroundResource(R.drawable.radio_btn_normal);

				startHour = String.valueOf(sharedPreferences.getInt(
						"nightStartHour", 0));
				startMin = String.valueOf(sharedPreferences.getInt(
						"nightStartMin", 0));
				endHour = String.valueOf(sharedPreferences.getInt(
						"nightEndHour", 0));
				endMin = String.valueOf(sharedPreferences.getInt("nightEndMin",
						0));

				if ((startHour.equalsIgnoreCase("0") && startMin
						.equalsIgnoreCase("0"))
						|| (endHour.equalsIgnoreCase("0") && endMin
								.equalsIgnoreCase("0"))) {
					startHour = "21";
					startMin = "30";
					endHour = "07";
					endMin = "30";
					shiftTimeStart = "21:30";
					shiftTimeEnd = "07:30";
				} else {
					shiftTimeStart = startHour + ":" + startMin;
					shiftTimeEnd = endHour + ":" + endMin;
				}

				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month - 1, day,
						Integer.parseInt(startHour),
						Integer.parseInt(startMin), 0);
				startDateTimeInMillis = calendar.getTimeInMillis();

				if (!startHour.equalsIgnoreCase("0")
						&& !endHour.equalsIgnoreCase("0")) {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText(doTimeFormat(
							Integer.parseInt(startHour),
							Integer.parseInt(startMin))
							+ " to "
							+ doTimeFormat(Integer.parseInt(endHour),
									Integer.parseInt(endMin)));
				} else {
					txtShiftTime.setText("Shift time(Optional)");
					txtSelectedValueShiftTime.setText("");
				}

			}
		});

		// Turning the switch on enables the alert row, which then opens ShiftAlertActivity with
		// the current choice. Turning it off greys the row and removes its click listener, so no
		// alert can be picked.
		chkAlaram
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chkAlaram.setBackgroundResource(R.drawable.on_btn);
							alarmValue = true;
							alarmValueDB = "yes";
							txtAlert.setTextColor(Color.BLACK);
							txtAlertSelected.setTextColor(Color.BLACK);

							alertBeforeLayout
									.setBackgroundResource(R.drawable.navigation_box_selector);
							alertBeforeLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											AddShiftActivity.this,
											ShiftAlertActivity.class);
									intent.putExtra("from", getIntent()
											.getStringExtra("from"));
									intent.putExtra("selectedTime",
											ConstantData.alertValue);
									intent.putExtra("FROMADD", "addShift");
									startActivity(intent);
								}
							});

						} else {
							chkAlaram
									.setBackgroundResource(R.drawable.off_btn);
							alarmValue = false;
							alarmValueDB = "no";

							alertBeforeLayout
									.setBackgroundResource(R.drawable.disablealerttime_arrow);

							txtAlert.setTextColor(Color.GRAY);
							txtAlertSelected.setTextColor(Color.GRAY);
							alertBeforeLayout.setOnClickListener(null);
						}
					}
				});

		// alarmValue can already be true here only after the edit load. This gives the alert row
		// the same listener the switch would have set.
		if (alarmValue) {
			alertBeforeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(AddShiftActivity.this,
							ShiftAlertActivity.class);
					intent1.putExtra("from", getIntent()
							.getStringExtra("from"));
					intent1.putExtra("selectedTime", ConstantData.alertValue);
					intent1.putExtra("FROMADD", "addShift");
					startActivity(intent1);
				}
			});
		} else {
			alertBeforeLayout.setOnClickListener(null);
		}

		// Opening the time picker clears isFromEdit and ConstantData.isFromShiftTimeAct. On
		// return, onResume takes the times ShiftTimeActivity left in ConstantData if that screen
		// set the flag, and the per-shift defaults otherwise.
		shiftTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isFromEdit = false;
				ConstantData.isFromShiftTimeAct = false;
				Intent intent = new Intent(AddShiftActivity.this,
						ShiftTimeActivity.class);
				intent.putExtra("from", getIntent().getStringExtra("from"));

				// Each part is sent as stored when non-blank and as an empty string otherwise; in
				// add mode all four are empty.
				if (shiftArrStart[0].trim().length() > 0) {
					intent.putExtra("shiftStartHour", shiftArrStart[0]);
				} else {
					intent.putExtra("shiftStartHour", "");
				}
				if (shiftArrStart[1].trim().length() > 0) {
					intent.putExtra("shiftStartMinute", shiftArrStart[1]);
				} else {
					intent.putExtra("shiftStartMinute", "");
				}

				if (shiftArrEnd[0].trim().length() > 0) {
					intent.putExtra("shiftEndHour", shiftArrEnd[0]);
				} else {
					intent.putExtra("shiftEndHour", "");
				}

				if (shiftArrEnd[1].trim().length() > 0) {
					intent.putExtra("shiftEndMinute", shiftArrEnd[1]);
				} else {
					intent.putExtra("shiftEndMinute", "");
				}

				intent.putExtra("SelectedShift", shiftTime);
				startActivity(intent);

			}
		});

	}

	/**
	 * Builds local epoch milliseconds from a 0-based month and a 24-hour hour. HOUR is set to hour
	 * mod 12 and AM_PM to AM when hour is below 12, and seconds and milliseconds are zeroed.
	 * Examples: 15 becomes HOUR 3 PM, 12 becomes HOUR 0 PM (noon), and 0 becomes HOUR 0 AM
	 * (midnight).
	 */
	private long convertToUnixTimeStamp(int year, int month, int day,
			int hour, int minute) {

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);

		c.set(Calendar.MONTH, month);

		c.set(Calendar.DATE, day);

		c.set(Calendar.HOUR, hour % 12);

		c.set(Calendar.MINUTE, minute);

		c.set(Calendar.SECOND, 0);

		c.set(Calendar.MILLISECOND, 0);

		int AM_OR_PM;
		if (hour < 12)
			AM_OR_PM = Calendar.AM;
		else
			AM_OR_PM = Calendar.PM;

		c.set(Calendar.AM_PM, AM_OR_PM);
		return c.getTimeInMillis();
	}

	/**
	 * Opens the From dialog. It starts on SelectedDate when given, else on the stored From date in
	 * edit mode, else on the current From fields. OK copies the picked date into the shared fields
	 * and fromDateDB, then refreshes the text and startDateConvert.
	 */
	private void showDateTimeDialog() {

		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);

		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);

		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);

		// Check if system is set to use 24h time
		final String timeS = Settings.System.getString(
				getContentResolver(),
				Settings.System.TIME_12_24);
		// Twelve-hour display when the system setting is unset or "12", 24-hour otherwise.
		final boolean is24h = !(timeS == null || timeS.equals("12"));

		// SelectedDate takes precedence over the stored edit date, so an edit opened with a
		// SelectedDate starts the picker on that date.
		if (selectedDate.trim().length() > 0) {
			String[] dates = selectedDate.split("-");
			String year = dates[0];
			String month = dates[1];
			String day = dates[2];

			mDateTimePicker.initDate(Integer.parseInt(year),
					Integer.parseInt(month) - 1, Integer.parseInt(day), null);
		} else if (from.equalsIgnoreCase("edit")) {
			mDateTimePicker.initDate(editYear, editMonth - 1, editDay, null);
		} else {
			mDateTimePicker.initDate(year, month - 1, day, null);
		}

		// Update the start date when the "OK" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						// Only the From dialog writes the shared year, month and day fields. They
						// decide the date used by the radio handlers and onResume.
						year = mDateTimePicker.get(Calendar.YEAR);
						month = mDateTimePicker.get(Calendar.MONTH) + 1;
						day = mDateTimePicker.get(Calendar.DAY_OF_MONTH);

						// Taken from the picker here. The shift buttons and onResume later rebuild
						// it from year, month, day and the start strings.
						startDateTimeInMillis = mDateTimePicker
								.getDateTimeMillis();

						getDayFromDate(year, month, day);
						formattedDate = formatDate(year + "-" + month + "-"
								+ day);
						fromDateDB = year + "-" + month + "-" + day;

						updateDisplay(formattedDate);

						convertStringToDateStart(fromDateDB);
						mDateTimeDialog.dismiss();
					}
				});

		// Cancel the dialog when the "Cancel" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});

		// Reset Date and Time pickers when the "Reset" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});

		// Hide the switch-to-time button
		((Button) mDateTimeDialogView.findViewById(R.id.SwitchToTime))
				.setVisibility(View.GONE);

		mDateTimePicker.setIs24HourView(is24h);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);

		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Opens the To dialog. It starts on SelectedDate, else on the stored To date in edit mode,
	 * else on the From fields. OK rebuilds endDateTimeInMillis, toDateDB, the To text and
	 * endDateConvert.
	 */
	private void showDateTimeDialogEnd() {

		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);

		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);

		// Grab widget instance
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);

		// Check if system is set to use 24h time
		final String timeS = Settings.System.getString(
				getContentResolver(),
				Settings.System.TIME_12_24);
		final boolean is24h = !(timeS == null || timeS.equals("12"));

		if (selectedDate.trim().length() > 0) {
			String[] dates = selectedDate.split("-");
			String year = dates[0];
			String month = dates[1];
			String day = dates[2];
			mDateTimePicker.initDate(Integer.parseInt(year),
					Integer.parseInt(month) - 1, Integer.parseInt(day), null);
		} else if (from.equalsIgnoreCase("edit")) {
			mDateTimePicker.initDate(editYearTo, editMonthTo - 1, editDayTo,
					null);
		} else {
			mDateTimePicker.initDate(year, month - 1, day, null);
		}

		// Update the end date when the "OK" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime))
				.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						int year = mDateTimePicker.get(Calendar.YEAR);
						int month = mDateTimePicker.get(Calendar.MONTH) + 1;
						int day = mDateTimePicker.get(Calendar.DAY_OF_MONTH);

						// The shift ends on the To date at its end time, which decides whether the
						// To date still gets an alarm in setAlarmAlert.
						endDateTimeInMillis = convertToUnixTimeStamp(year, month - 1, day,
								Integer.parseInt(endHour), Integer.parseInt(endMin));

						getDayFromDateTo(year, month, day);

						formattedDate = formatDate(year + "-" + month + "-"
								+ day);

						toDateDB = year + "-" + month + "-" + day;

						updateDisplayToDate(formattedDate);

						convertStringToDateEnd(toDateDB);
						mDateTimeDialog.dismiss();
					}
				});

		// Cancel the dialog when the "Cancel" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});

		// Reset Date and Time pickers when the "Reset" button is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});

		// Hide the switch-to-time button
		((Button) mDateTimeDialogView.findViewById(R.id.SwitchToTime))
				.setVisibility(View.GONE);

		mDateTimePicker.setIs24HourView(is24h);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);

		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Turns the start and end times into one alert time per day. Starting at startDateTimeInMillis
	 * it steps 24 hours until it reaches or passes endDateTimeInMillis, then drops that last step.
	 * Example: start Mon 07:00 and end Wed 15:30 give Mon, Tue, Wed and Thu 07:00; Thu is dropped,
	 * leaving three. With an end of Wed 05:00, the Wed step already passes the end, so only Mon
	 * and Tue remain. An end not after the start leaves only the start.
	 */
	private void setAlarmAlert() {
		// INSERT INTO LIST OF MILLISECONDS

		List<Long> timestamps = new ArrayList<Long>();
		timestamps.add(startDateTimeInMillis);

		for (long j = startDateTimeInMillis; j < endDateTimeInMillis;) {
			GregorianCalendar ccc = new GregorianCalendar();
			ccc.setTimeInMillis(j);
			ccc.add(GregorianCalendar.HOUR, 24);
			j = ccc.getTimeInMillis();
			timestamps.add(j);
		}

		// Removes only the last entry, which the loop reaches once, at j == size - 1.
		if (timestamps.size() > 1) {
			for (int j = 0; j < timestamps.size(); j++) {
				if (j == timestamps.size() - 1) {
					timestamps.remove(j);
				}
			}
		}
		

		// Each choice subtracts its offset in minutes times MILLISECONDS. Example: "15 minutes
		// before" on a 07:00 start gives 06:45. "none" in any case, or a value no branch names,
		// schedules nothing. Each branch adds one time and calls setAlarmSchedule, which removes
		// it again.
		for (int i = 0; i < timestamps.size(); i++) {
			if (!ConstantData.alertValue.equalsIgnoreCase("none")) {

				if (ConstantData.alertValue.equalsIgnoreCase("At time")) {
					milliArrayForShift.add(timestamps.get(i));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("5 minutes before")) {
					milliArrayForShift.add(timestamps.get(i) - (5 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("10 minutes before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (10 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("15 minutes before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (15 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("20 minutes before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (20 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("30 minutes before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (30 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("1 hour before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (60 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("2 hours before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (120 * MILLISECONDS));
					setAlarmSchedule();

				} else if (ConstantData.alertValue
						.equalsIgnoreCase("3 hours before")) {
					milliArrayForShift.add(timestamps.get(i)
							- (180 * MILLISECONDS));
					setAlarmSchedule();

				}

			}
		}
	}

	/**
	 * Cancels the stored shift's alarms, one for each day from its From date to its To date.
	 */
	private void cancelShiftAlarms() {
		Intent intent = new Intent(AddShiftActivity.this,
				AlarmServiceForShift.class);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// editYear and the other stored-date fields are set only by the edit load. Rounding counts
		// a 23- or 25-hour day around a clock change as one day. Example: a To date two days after
		// the From date gives 47 to 49 hours, which is 2 days, so k runs 0, 1 and 2.
		long days = Math.round((new GregorianCalendar(editYearTo, editMonthTo - 1, editDayTo)
				.getTimeInMillis() - new GregorianCalendar(editYear, editMonth - 1, editDay)
				.getTimeInMillis()) / (double) AlarmManager.INTERVAL_DAY);
		for (long k = 0; k <= days; k++) {
			// Intent matching ignores extras, so this extra-less intent with the shift id as
			// request code and the day's number as data matches the one built in
			// setAlarmSchedule. shiftId must be an integer string.
			pendingIntentForShift = PendingIntent.getService(
					AddShiftActivity.this, Integer.parseInt(shiftId),
					intent.setData(Uri.parse("shift:" + k)), 1);
			alarm.cancel(pendingIntentForShift);
		}
	}

	/**
	 * Schedules only the head of milliArrayForShift, then removes it. If the head is not in the
	 * future, nothing is scheduled. Each call from setAlarmAlert follows exactly one add.
	 */
	private void setAlarmSchedule() {
		// A time not in the future is dropped without an alarm, so a save late in the first day
		// schedules only the later days.
		if (System.currentTimeMillis() < milliArrayForShift.get(0)) {
			Intent intent = new Intent(AddShiftActivity.this,
					AlarmServiceForShift.class);
			// Extras carry the current start and end strings through doTimeFormat, such as "07:00
			// AM" and "03:30 PM".
			intent.putExtra("startTime",
					doTimeFormat(Integer.parseInt(startHour),
							Integer.parseInt(startMin)));
			intent.putExtra("endTime",
					doTimeFormat(Integer.parseInt(endHour),
							Integer.parseInt(endMin)));
			// The request code is shiftIdCount, which saveDataToDB sets to the shift's id, and the
			// data the day's number from the shift's start, so each day keeps its own alarm.
			// cancelShiftAlarms rebuilds a PendingIntent with that same id and day to reach it.
			intent.setData(Uri.parse("shift:" + Math.round((milliArrayForShift.get(0)
					- startDateTimeInMillis) / (double) AlarmManager.INTERVAL_DAY)));
			// Example: an alert 3 hours before the first start gives -3/24, which rounds to 0. Any
			// offset under half a day keeps the day numbers 0, 1, 2 that cancelShiftAlarms counts.
			pendingIntentForShift = PendingIntent.getService(
					AddShiftActivity.this, shiftIdCount, intent, 1);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at this wall-clock time and wakes the device.
			alarm.set(AlarmManager.RTC_WAKEUP, milliArrayForShift.get(0),
					pendingIntentForShift);
		}
		// Removed whether or not an alarm was set, so the queue is empty again after each call
		// from setAlarmAlert.
		milliArrayForShift.remove(0);
		milliArrayForShift.ensureCapacity(milliArrayForShift.size());
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" in the local zone to epoch milliseconds; on any parse failure it
	 * prints the trace and returns 0.
	 */
	private long convertToMilliseconds(String date) {
		long timeInMilliseconds = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date mDate = sdf.parse(date);
			timeInMilliseconds = mDate.getTime();
			System.out.println("Date in milli :: " + timeInMilliseconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeInMilliseconds;
	}

	/**
	 * Builds the row from the screen's fields, writes it, then redoes the alarms. Edit mode keeps
	 * shiftId as the id. Add mode takes the COUNT preference (1 if unset) and stores COUNT + 1, so
	 * the first shift gets id 1 and the next gets 2. shiftIdCount must be set before
	 * setAlarmAlert, because setAlarmSchedule uses it as the request code.
	 */
	private void saveDataToDB() {
		// These locals hide the fields of the same names and open the same default preferences.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(AddShiftActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (from.equalsIgnoreCase("edit")) {
			shiftIdCount = Integer.parseInt(shiftId);
		} else {
			shiftIdCount = sharedPreferences.getInt("COUNT", 1);
		}

		shiftData.put("shiftId", String.valueOf(shiftIdCount));

		if (!from.equalsIgnoreCase("edit")) {
			// Committed before the insert, so the counter moves on before the row is written.
			editor.putInt("COUNT", shiftIdCount + 1);
			editor.commit();
		}

		// These keys must match the ones initView reads back for an edit.
		shiftData.put("fromData", fromDateDB);
		shiftData.put("toData", toDateDB);
		shiftData.put("shiftPortion", shiftTime);
		shiftData.put("isAlarm", alarmValueDB);
		shiftData.put("shiftTimeStart", shiftTimeStart);
		shiftData.put("shiftTimeEnd", shiftTimeEnd);
		shiftData.put("shiftAlert", ConstantData.alertValue);

		System.out.println("ALERT VALUE::" + ConstantData.alertValue);

		shiftData.put("facility", txtFacility.getText().toString());
		shiftData.put("notes", txtNotes.getText().toString());

		// Return flags for the month view are set before the write; displayMonth falls back to the
		// From month.
		isFromEdit = false;
		ConstantData.isFromAddShift = true;
		ConstantData.isFromShiftForMonth = true;
		ConstantData.month = getIntent().getIntExtra("displayMonth", month);

		// An edit cancels the alarms of the stored date range before scheduling the new one. The
		// stored-date fields still hold the old range, because the dialogs never change them.
		if (from.equalsIgnoreCase("edit")) {
			dataProvider.UpdateRowForShift(TABLENAME, shiftData, shiftId);
			System.out.println("UPDATED DATA::" + dataProvider.getShiftData());
			cancelShiftAlarms();

			// Alarms are set only when the switch is on and the alert choice is non-blank.
			if (alarmValue) {
				if (ConstantData.alertValue.trim().length() > 0) {
					setAlarmAlert();
				}
			}

		} else {
			dataProvider.InsertRow(TABLENAME, shiftData);
			if (alarmValue) {
				if (ConstantData.alertValue.trim().length() > 0) {
					setAlarmAlert();
				}
			}
			// Add mode also finishes after two seconds, in addition to the immediate finish in the
			// Done handler.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}

	}

	// SHOW THE SELECTED DATE IN TEXT VIEW
	private final DatePickerDialog.OnDateSetListener datePickerListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Makes the same updates as the From dialog's OK button, from a DatePickerDialog's
			// 0-based month, but leaves startDateTimeInMillis alone.
			year = selectedYear;
			month = selectedMonth + 1;
			day = selectedDay;

			getDayFromDate(year, month, day);
			formattedDate = formatDate(year + "-" + month + "-" + day);
			fromDateDB = year + "-" + month + "-" + day;

			// set selected date into textview
			updateDisplay(formattedDate);
			convertStringToDateStart(fromDateDB);

		}
	};

	/**
	 * Reads dayOfTheWeek, so getDayFromDate for the same date must run first.
	 */
	public void updateDisplay(String formattedDate) {
		txtFrom.setText(dayOfTheWeek + ", " + formattedDate);
		fromDate = txtFrom.getText().toString();
	}

	/**
	 * Counterpart for the To text; getDayFromDateTo must run first.
	 */
	public void updateDisplayToDate(String formattedDate) {
		txtTo.setText(dayOfTheWeekTo + ", " + formattedDate);
		toDate = txtTo.getText().toString();
	}

	private final DatePickerDialog.OnDateSetListener datePickerListenerTo = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Locals keep the picked To date out of the From fields.
			int year = selectedYear;
			int month = selectedMonth + 1;
			int day = selectedDay;

			getDayFromDateTo(year, month, day);

			formattedDate = formatDate(year + "-" + month + "-" + day);
			toDateDB = year + "-" + month + "-" + day;

			updateDisplayToDate(formattedDate);

			convertStringToDateEnd(toDateDB);

		}
	};

	/**
	 * Both dialogs open on the From date held in year, month and day; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dateDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dateDialog = new DatePickerDialog(this, datePickerListener, year,
					month - 1, day);
			break;

		case DATE_DIALOG_ID_TO:
			dateDialog = new DatePickerDialog(this, datePickerListenerTo, year,
					month - 1, day);
			break;
		}
		return dateDialog;
	}

	/**
	 * Parses "year-month-day" to local midnight. If parsing fails, startDateConvert keeps the
	 * current time it was given just before.
	 */
	private void convertStringToDateStart(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		startDateConvert = new Date();
		try {
			startDateConvert = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(startDateConvert);
	}

	/**
	 * Does the same for the To date, writing endDateConvert.
	 */
	private void convertStringToDateEnd(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		endDateConvert = new Date();
		try {
			endDateConvert = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(endDateConvert);
	}

	/**
	 * Rewrites "year-month-day" as "dd MMM yyyy" with the default locale's month name. Example:
	 * month 3 and day 5 give "05 Mar" and the year in an English locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String dateString) {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = fmt.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
		return fmtOut.format(date);

	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to a three-letter name in
	 * dayOfTheWeek. The 1-based month is shifted to 0-based here.
	 */
	private void getDayFromDate(int year, int month, int day) {
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
		int i = calendar.get(Calendar.DAY_OF_WEEK);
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
	 * Same mapping, into dayOfTheWeekTo for the To text.
	 */
	private void getDayFromDateTo(int year, int month, int day) {
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);

		int i = calendar.get(Calendar.DAY_OF_WEEK);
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

	/**
	 * Also runs on return from ShiftTimeActivity and ShiftAlertActivity. With
	 * ConstantData.isFromShiftTimeAct set, the picked times replace the defaults; otherwise a new
	 * afternoon or night shift takes its own times again through its handler, an edited shift its
	 * stored times, and the rest the morning preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (ConstantData.isFromShiftTimeAct) {
			startHour = String.valueOf(ConstantData.hour_start).trim();
			startMin = String.valueOf(ConstantData.min_start).trim();

			endHour = String.valueOf(ConstantData.hour_end).trim();
			endMin = String.valueOf(ConstantData.min_end).trim();
		} else if (!isFromEdit && shiftTime.equalsIgnoreCase("afternoon")) {
			// performClick runs that shift's handler, which reloads its times and start time; the
			// steps below then pad and reuse them.
			radioSun.performClick();
		} else if (!isFromEdit && shiftTime.equalsIgnoreCase("night")) {
			radioMoon.performClick();
		} else if (isFromEdit) {
			// Edit mode restores the stored times that initView split.
			startHour = shiftArrStart[0].trim();
			startMin = shiftArrStart[1].trim();
			endHour = shiftArrEnd[0].trim();
			endMin = shiftArrEnd[1].trim();
		} else {
			startHour = String.valueOf(sharedPreferences.getInt(
					"morningStartHour", 0));
			startMin = String.valueOf(sharedPreferences.getInt(
					"morningStartMin", 0));
			endHour = String.valueOf(sharedPreferences.getInt("morningEndHour",
					0));
			endMin = String
					.valueOf(sharedPreferences.getInt("morningEndMin", 0));

			if ((startHour.equalsIgnoreCase("0") && startMin
					.equalsIgnoreCase("0"))
					|| (endHour.equalsIgnoreCase("0") && endMin
							.equalsIgnoreCase("0"))) {
				startHour = "07";
				startMin = "0";
				endHour = "15";
				endMin = "30";
				shiftTimeStart = "07:00";
				shiftTimeEnd = "15:30";
			}
		}

		if (ConstantData.AM_PM.trim().length() > 0) {
			AMPM = ConstantData.AM_PM;
		} else {
			AMPM = "AM";
		}

		// Only the start is padded to two digits, so shiftTimeStart reads like "07 : 00". The end
		// keeps its form, such as "15 : 30" or "7 : 0".
		if (startHour.trim().length() == 1) {
			startHour = "0" + startHour;
		}

		if (startMin.trim().length() == 1) {
			startMin = "0" + startMin;
		}

		// Rebuilds the start from the From date and the start strings; endDateTimeInMillis is not
		// changed here.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, Integer.parseInt(startHour),
				Integer.parseInt(startMin), 0);
		startDateTimeInMillis = calendar.getTimeInMillis();

		// An edit keeps the stored strings. Otherwise the saved form uses " : " with spaces, which
		// initView's split and trim read back.
		if (isFromEdit) {
			shiftTimeStart = startTime;
		} else {
			shiftTimeStart = startHour + " : " + startMin;
		}

		if (isFromEdit) {
			shiftTimeEnd = endTime;
		} else {
			shiftTimeEnd = endHour + " : " + endMin;
		}

		if (!startHour.equalsIgnoreCase("0") && !endHour.equalsIgnoreCase("0")) {

			if (txtShiftTime.getText().toString().length() == 0) {
				txtShiftTime.setText("Shift time(Optional)");
				txtSelectedValueShiftTime.setText(doTimeFormat(
						Integer.parseInt(startHour),
						Integer.parseInt(startMin)) + " to "
						+ doTimeFormat(Integer.parseInt(endHour), Integer.parseInt(endMin)));

			}

		} else {
			txtShiftTime.setText("Shift time(Optional)");
			txtSelectedValueShiftTime.setText("");
		}

		// Sets the shown time on every resume: the stored times for an edit, else the current
		// strings through doTimeFormat.
		if (isFromEdit) {
			txtShiftTime.setText("Shift time(Optional)");
			txtSelectedValueShiftTime.setText(doTimeFormat(
					Integer.parseInt(shiftArrStart[0].trim()),
					Integer.parseInt(shiftArrStart[1].trim()))
					+ " to "
					+ doTimeFormat(Integer.parseInt(shiftArrEnd[0].trim()),
							Integer.parseInt(shiftArrEnd[1].trim())));
		} else {
			txtShiftTime.setText("Shift time(Optional)");
			txtSelectedValueShiftTime.setText(doTimeFormat(
					Integer.parseInt(startHour), Integer.parseInt(startMin))
					+ " to "
					+ doTimeFormat(Integer.parseInt(endHour),
							Integer.parseInt(endMin)));
		}

		// A blank alert choice falls back to "At time" both in ConstantData and on screen.
		if (ConstantData.alertValue.trim().length() > 0) {
			txtAlert.setText("Alarm before shift time");
			txtAlertSelected.setText(ConstantData.alertValue);
		} else {
			ConstantData.alertValue = "At time";
			txtAlert.setText("Alarm before shift time");
			txtAlertSelected.setText(ConstantData.alertValue);
		}

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm aa" and returns epoch milliseconds cut to whole seconds. Example:
	 * 12345 becomes 12000.
	 */
	private long dateToConvert(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm aa");
		Date mDate = null;
		long timeInMilliseconds = 0;
		try {
			mDate = sdf.parse(date);
			timeInMilliseconds = mDate.getTime();
			System.out.println("Date in milli :: " + timeInMilliseconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mDate.getTime() / 1000 * 1000;
	}

	/**
	 * Turns a 24-hour hour and a minute into "hh:mm AM" or "hh:mm PM". Hours above 12 lose 12 and
	 * get PM, 0 becomes 12 AM, and 12 stays 12 PM. Hours and minutes under 10 get a leading zero.
	 * Examples: (13, 5) gives "01:05 PM", (0, 30) gives "12:30 AM", and (12, 0) gives "12:00 PM".
	 */
	private String doTimeFormat(int hours, int mins) {

		String timeSet = "";

		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12) {
			timeSet = "PM";
		} else {
			timeSet = "AM";
		}

		String minutes = "";
		if (mins < 10) {
			minutes = "0" + mins;
		} else {
			minutes = String.valueOf(mins);
		}

		if (hours < 10) {

			String hour = "0" + hours;
			String aTime = new StringBuilder().append(hour).append(':')
					.append(minutes).append(" ").append(timeSet).toString();
			return aTime;

		} else {
			String aTime = new StringBuilder().append(hours).append(':')
					.append(minutes).append(" ").append(timeSet).toString();
			return aTime;
		}

	}

	/**
	 * Resets the shared alert to "None" and clears the shift-time flag, so the next screen starts
	 * from defaults; onCreate sets "At time" again for a new form.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantData.alertValue = "None";
		ConstantData.isFromShiftTimeAct = false;
		isFromEdit = false;
		txtShiftTime.setText("");
		txtSelectedValueShiftTime.setText("");
	}

	/**
	 * Back sets the same return flags as Cancel and also resets the shared alert to "None".
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ConstantData.isFromShiftForMonth = true;
		ConstantData.month = getIntent().getIntExtra("displayMonth", month);
		ConstantData.alertValue = "None";
		ConstantData.isFromAddShift = true;
		finish();
	}
}
