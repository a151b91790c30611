package com.Gardebex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

/**
 * 
 * @purpose lets the user set the default start and end time of the morning, afternoon and night
 *          shifts, which AddShiftActivity reads
 * 
 */
public class DefaultTimeActivity extends Activity {

	/**
	 * Preference key prefixes, in the order of the radio buttons.
	 */
	private static final String[] SHIFTS = { "morning", "afternoon", "night" };

	/**
	 * Start hour, start minute, end hour and end minute of each shift. Until set, these are the
	 * times AddShiftActivity falls back to.
	 */
	private int[][] times = { { 7, 0, 15, 30 }, { 13, 30, 22, 0 }, { 21, 30, 7, 30 } };
	private int selected = 0;
	private TimePicker timePickerStart, timePickerEnd;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_time);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < SHIFTS.length; i++) {
			if (sharedPreferences.contains(SHIFTS[i] + "StartHour")) {
				times[i] = new int[] { sharedPreferences.getInt(SHIFTS[i] + "StartHour", 0),
						sharedPreferences.getInt(SHIFTS[i] + "StartMin", 0),
						sharedPreferences.getInt(SHIFTS[i] + "EndHour", 0),
						sharedPreferences.getInt(SHIFTS[i] + "EndMin", 0) };
			}
		}

		timePickerStart = (TimePicker) findViewById(R.id.timePickerStart);
		timePickerEnd = (TimePicker) findViewById(R.id.timePickerEnd);
		timePickerStart.setIs24HourView(false);
		timePickerEnd.setIs24HourView(false);
		showShift(0);
		timePickerStart.setOnTimeChangedListener(new OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				times[selected][0] = hourOfDay;
				times[selected][1] = minute;
				holdTimes();
			}
		});
		timePickerEnd.setOnTimeChangedListener(new OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				times[selected][2] = hourOfDay;
				times[selected][3] = minute;
				holdTimes();
			}
		});

		int[] radios = { R.id.radioKukdo, R.id.radioSun, R.id.radioMoon };
		for (int i = 0; i < radios.length; i++) {
			final int shift = i;
			((RadioButton) findViewById(radios[i])).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showShift(shift);
				}
			});
		}

		((TextView) findViewById(R.id.txtDone)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				for (int i = 0; i < SHIFTS.length; i++) {
					editor.putInt(SHIFTS[i] + "StartHour", times[i][0]);
					editor.putInt(SHIFTS[i] + "StartMin", times[i][1]);
					editor.putInt(SHIFTS[i] + "EndHour", times[i][2]);
					editor.putInt(SHIFTS[i] + "EndMin", times[i][3]);
				}
				editor.commit();
				finish();
			}
		});
		((TextView) findViewById(R.id.txtCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the shift's times in the pickers. They are copied first, since each picker change is
	 * written back to the selected shift.
	 */
	private void showShift(int shift) {
		selected = shift;
		int[] time = times[shift].clone();
		timePickerStart.setCurrentHour(time[0]);
		timePickerStart.setCurrentMinute(time[1]);
		timePickerEnd.setCurrentHour(time[2]);
		timePickerEnd.setCurrentMinute(time[3]);
		times[shift] = time;
		holdTimes();
	}

	/**
	 * ConstantData holds the times being set, hours 0-23 with their AM or PM.
	 */
	private void holdTimes() {
		int[] time = times[selected];
		ConstantData.default_hour_start = time[0];
		ConstantData.default_min_start = time[1];
		ConstantData.default_AM_PM = time[0] < 12 ? "AM" : "PM";
		ConstantData.default_hour_end = time[2];
		ConstantData.default_min_end = time[3];
		ConstantData.default_AM_PM_END = time[2] < 12 ? "AM" : "PM";
	}
}
