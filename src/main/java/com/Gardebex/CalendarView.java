package com.Gardebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Gardebex.caching.GardeBexDataProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The month calendar the app opens on and returns to. Each day shows the shifts whose fromData to
 * toData span covers it; a tap on a day offers to add a shift or an event, to list the day's
 * events and to edit each of the day's shifts.
 */
public class CalendarView extends Activity {

	private static final String[] WEEKDAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	private TextView txtMonth;
	private LinearLayout calendarGrid;
	/**
	 * Midnight of the first day of the displayed month.
	 */
	private Calendar displayed;
	/**
	 * The day last tapped, at first today. The month, week and day views open on it.
	 */
	private Calendar selectedDay;
	private ArrayList<HashMap<String, String>> shifts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_view);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		calendarGrid = (LinearLayout) findViewById(R.id.calendarGrid);

		Calendar today = Calendar.getInstance();
		selectedDay = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		displayed = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);

		findViewById(R.id.btnPrevious).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayed.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayed.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		findViewById(R.id.btnMonth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarView.this, EventDetailActivity.class);
				intent.putExtra("CURRENTDATE", formatDate(selectedDay));
				intent.putExtra("CURRENT_MONTH", selectedDay.get(Calendar.MONTH) + 1);
				startActivity(intent);
			}
		});
		findViewById(R.id.btnWeek).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalendarView.this, EventDetailWeekActivity.class).putExtra("CURRENTDATE", formatDate(selectedDay)));
			}
		});
		findViewById(R.id.btnDay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalendarView.this, EventDetailDayActivity.class).putExtra("CURRENTDATE", formatDate(selectedDay)));
			}
		});
		findViewById(R.id.btnContacts).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalendarView.this, ContactsActivity.class));
			}
		});
		findViewById(R.id.btnFeatured).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CalendarView.this, FeaturedActivity.class));
			}
		});

		// A push carries a header and a message; a shift alarm carries its showLabel.
		String from = getIntent().getStringExtra("FROM");
		if ("push".equals(from) || "notification".equals(from)) {
			new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("header"))
					.setMessage(getIntent().getStringExtra("push".equals(from) ? "message" : "showLabel"))
					.setPositiveButton("OK", null).show();
		}
	}

	/**
	 * Screens that change a shift or show another month leave ConstantData.month (1 to 12) to be
	 * shown here, in the year of the selected day they were opened on. The shifts are read again,
	 * so a change shows at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ConstantData.isFromShiftForMonth) {
			displayed.set(selectedDay.get(Calendar.YEAR), ConstantData.month - 1, 1);
			ConstantData.isFromShiftForMonth = false;
		}
		shifts = new GardeBexDataProvider(this).getShiftData();
		showMonth();
	}

	private void showMonth() {
		txtMonth.setText(new SimpleDateFormat("MMMM yyyy").format(displayed.getTime()));
		calendarGrid.removeAllViews();
		LinearLayout week = addWeek();
		for (String weekday : WEEKDAYS) {
			addCell(week).setText(weekday);
		}
		// Days before the first of the month stay blank.
		int blanks = displayed.get(Calendar.DAY_OF_WEEK) - 1;
		int days = displayed.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
			if (cell % 7 == 0) {
				week = addWeek();
			}
			TextView txtDay = addCell(week);
			if (cell >= blanks && cell < blanks + days) {
				showDay(txtDay, cell - blanks + 1);
			}
		}
	}

	private LinearLayout addWeek() {
		LinearLayout week = new LinearLayout(this);
		calendarGrid.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return week;
	}

	private TextView addCell(LinearLayout week) {
		TextView cell = new TextView(this);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setTextColor(Color.BLACK);
		week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return cell;
	}

	/**
	 * The day's number, then the shiftPortion of each of its shifts, on a colour of the first
	 * one's portion.
	 */
	private void showDay(TextView txtDay, int dayOfMonth) {
		final Calendar day = (Calendar) displayed.clone();
		day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		final ArrayList<HashMap<String, String>> dayShifts = shiftsOn(day.getTime());
		String text = String.valueOf(dayOfMonth);
		for (HashMap<String, String> shift : dayShifts) {
			text += "\n" + shift.get("shiftPortion");
		}
		txtDay.setText(text);
		if (dayShifts.size() > 0) {
			String portion = dayShifts.get(0).get("shiftPortion");
			txtDay.setBackgroundColor("morning".equals(portion) ? Color.rgb(255, 236, 150)
					: "afternoon".equals(portion) ? Color.rgb(255, 190, 130) : Color.rgb(160, 200, 255));
		}
		txtDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDayOptions(day, dayShifts);
			}
		});
	}

	/**
	 * fromData and toData are stored unpadded (yyyy-M-d), so they are compared as dates.
	 */
	private ArrayList<HashMap<String, String>> shiftsOn(Date date) {
		ArrayList<HashMap<String, String>> dayShifts = new ArrayList<HashMap<String, String>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (HashMap<String, String> shift : shifts) {
			try {
				if (!date.before(format.parse(shift.get("fromData"))) && !date.after(format.parse(shift.get("toData")))) {
					dayShifts.add(shift);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dayShifts;
	}

	private void showDayOptions(Calendar day, final ArrayList<HashMap<String, String>> dayShifts) {
		selectedDay = day;
		final String selectedDate = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
		ArrayList<String> options = new ArrayList<String>();
		options.add("Add Shift");
		options.add("Add Event");
		options.add("Events of the Day");
		for (HashMap<String, String> shift : dayShifts) {
			options.add("Edit Shift (" + shift.get("shiftPortion") + ")");
		}
		new AlertDialog.Builder(this).setTitle(ConstantData.changeDateFormat(formatDate(day)))
				.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (which == 0) {
							intent = new Intent(CalendarView.this, AddShiftActivity.class);
							intent.putExtra("from", "add");
							intent.putExtra("SelectedDate", selectedDate);
						} else if (which == 1) {
							intent = new Intent(CalendarView.this, AddEventActivity.class);
							intent.putExtra("fromEvent", "addEvent");
							intent.putExtra("SelectedDate", selectedDate);
						} else if (which == 2) {
							intent = new Intent(CalendarView.this, EventDetailCurrentDayActivity.class);
							intent.putExtra("CURRENTDATE", formatDate(selectedDay));
						} else {
							intent = new Intent(CalendarView.this, AddShiftActivity.class);
							intent.putExtra("from", "edit");
							intent.putExtra("SHIFT_ID", dayShifts.get(which - 3).get("shiftId"));
							intent.putExtra("SelectedDate", "");
						}
						intent.putExtra("displayMonth", displayed.get(Calendar.MONTH) + 1);
						startActivity(intent);
					}
				}).show();
	}

	private static String formatDate(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}
}
