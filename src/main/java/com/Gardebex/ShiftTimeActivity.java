/*
 * Shows two 12-hour time pickers for a shift's start and end and seeds them from intent extras:
 * saved values in edit mode, a named preset, or the current time. Every hour and minute, both at
 * seeding and on each picker change, is copied into static fields of ConstantData, which is how
 * the chosen times leave this screen. Done sets ConstantData.isFromShiftTimeAct before finishing.
 * Cancel finishes without setting it, but the time fields already hold the latest picks either
 * way.
 */
package com.Gardebex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.util.Calendar;

/**
 * 
 * @purpose lets the user pick the start and end time of a shift
 * 
 * 
 */

public class ShiftTimeActivity extends Activity {

	private TimePicker timePickerStart, timePickerEnd;
	private TextView txtDone, txtCancel;
	/**
	 * Hours are 24-hour values (0–23), as getCurrentHour and onTimeChanged report them, even
	 * though the pickers display 12-hour time.
	 */
	private int hourStart, minuteStart;
	private int hourEnd, minEnd;
	/**
	 * These labels are set only inside the change listeners, so seeding alone leaves them and
	 * ConstantData's labels unset.
	 */
	private String AM_PM_END, AM_PM;
	private String shiftTime, from, shiftStartHour, shiftStartMinute,
			shiftEndHour, shiftEndMinute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shift_time);
		initView();
	}

	/**
	 * @purpose init components View with event
	 */

	private void initView() {
		// A failure reading extras is only printed, and any extra that was not read stays null.
		try {
			shiftTime = getIntent().getStringExtra("SelectedShift");
			from = getIntent().getStringExtra("from");
			shiftStartHour = getIntent().getStringExtra("shiftStartHour");
			shiftStartMinute = getIntent().getStringExtra("shiftStartMinute");
			shiftEndHour = getIntent().getStringExtra("shiftEndHour");
			shiftEndMinute = getIntent().getStringExtra("shiftEndMinute");
		} catch (Exception e) {
			e.printStackTrace();
		}
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the flag before finish() is what marks Done apart from Cancel, which
				// finishes without it.
				ConstantData.isFromShiftTimeAct = true;
				finish();
			}
		});
		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		timePickerStart = (TimePicker) findViewById(R.id.timePickerStart);
		timePickerEnd = (TimePicker) findViewById(R.id.timePickerEnd);
		// The 12-hour view changes only the display; the hours read back stay in 0–23.
		timePickerStart.setIs24HourView(false);
		timePickerEnd.setIs24HourView(false);
		// The current time seeds the pickers only when neither the edit branch nor a preset
		// applies.
		Calendar c = Calendar.getInstance();
		hourStart = c.get(Calendar.HOUR_OF_DAY);

		minuteStart = c.get(Calendar.MINUTE);
		// Edit mode takes priority over the preset name; each value is trimmed and then parsed, so
		// " 9" becomes 9, and a non-numeric string throws NumberFormatException, which nothing
		// here catches.
		if (from.equalsIgnoreCase("edit")) {
			timePickerStart.setCurrentHour(Integer.parseInt(shiftStartHour
					.trim()));
			timePickerStart.setCurrentMinute(Integer.parseInt(shiftStartMinute
					.trim()));
			timePickerEnd
					.setCurrentHour(Integer.parseInt(shiftEndHour.trim()));
			timePickerEnd.setCurrentMinute(Integer.parseInt(shiftEndMinute
					.trim()));
		} else
		if (shiftTime.equalsIgnoreCase("morning")) {
			timePickerStart.setCurrentHour(7);
			timePickerStart.setCurrentMinute(00);
			timePickerEnd.setCurrentHour(15);
			timePickerEnd.setCurrentMinute(30);
			ConstantData.hour_start = 7;
			ConstantData.min_start = 00;
			ConstantData.hour_end = 15;
			ConstantData.min_end = 30;
		} else if (shiftTime.equalsIgnoreCase("afternoon")) {
			timePickerStart.setCurrentHour(13);
			timePickerStart.setCurrentMinute(30);
			timePickerEnd.setCurrentHour(22);
			timePickerEnd.setCurrentMinute(00);
			ConstantData.hour_start = 13;
			ConstantData.min_start = 30;
			ConstantData.hour_end = 22;
			ConstantData.min_end = 00;
		} else if (shiftTime.equalsIgnoreCase("night")) {
			timePickerStart.setCurrentHour(21);
			timePickerStart.setCurrentMinute(30);
			// The night preset ends at 7:30 the next morning, so its end hour (7) is lower than
			// its start hour (21).
			timePickerEnd.setCurrentHour(7);
			timePickerEnd.setCurrentMinute(30);
			ConstantData.hour_start = 21;
			ConstantData.min_start = 30;
			ConstantData.hour_end = 7;
			ConstantData.min_end = 30;
		} else {
			// With no preset, start and end both show the current time, e.g. 14:05 to 14:05.
			timePickerStart.setCurrentHour(hourStart);
			timePickerStart.setCurrentMinute(minuteStart);
			timePickerEnd.setCurrentHour(hourStart);
			timePickerEnd.setCurrentMinute(minuteStart);
		}
		// Reading back from the pickers makes ConstantData match whatever the chosen branch set,
		// including the edit and fallback branches, which do not write ConstantData themselves.
		hourStart = timePickerStart.getCurrentHour();
		minuteStart = timePickerStart.getCurrentMinute();

		hourEnd = timePickerEnd.getCurrentHour();
		minEnd = timePickerEnd.getCurrentMinute();

		ConstantData.hour_start = hourStart;
		ConstantData.min_start = minuteStart;

		ConstantData.hour_end = hourEnd;
		ConstantData.min_end = minEnd;
		timePickerStart.setOnTimeChangedListener(new OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				hourStart = hourOfDay;
				minuteStart = minute;
				ConstantData.hour_start = hourStart;
				ConstantData.min_start = minuteStart;
				// Hours 0–11 give AM and 12–23 give PM, so 12:15 is PM and 0:30 is AM.
				if (hourOfDay < 12) {
					AM_PM = "AM";
					ConstantData.AM_PM = AM_PM;
				} else {
					AM_PM = "PM";
					ConstantData.AM_PM = AM_PM;
				}
			}
		});

		// Mirrors the start listener for the end time, writing the *_end fields and AM_PM_END.
		timePickerEnd.setOnTimeChangedListener(new OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hourEnd = hourOfDay;
				minEnd = minute;
				ConstantData.hour_end = hourEnd;
				ConstantData.min_end = minEnd;
				if (hourOfDay < 12) {
					AM_PM_END = "AM";
					ConstantData.AM_PM_END = AM_PM_END;
				} else {
					AM_PM_END = "PM";
					ConstantData.AM_PM_END = AM_PM_END;
				}
			}
		});
	}
}
