package com.Gardebex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and time picked together in the date_time_dialog: its date picker above its time picker.
 * reset() goes back to the date and time last set by initDate and setDefaultTime.
 */
public class DateTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private int initYear, initMonth, initDay, initHour, initMinute;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The date picker and the time picker are the first two children in the layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		datePicker = (DatePicker) getChildAt(0);
		timePicker = (TimePicker) getChildAt(1);
		Calendar c = Calendar.getInstance();
		initDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		setDefaultTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/**
	 * month is zero-based, as in Calendar.
	 */
	public void initDate(int year, int month, int day, DatePicker.OnDateChangedListener listener) {
		initYear = year;
		initMonth = month;
		initDay = day;
		datePicker.init(year, month, day, listener);
	}

	public void setDefaultTime(int hourOfDay, int minute) {
		initHour = hourOfDay;
		initMinute = minute;
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}

	public void reset() {
		datePicker.updateDate(initYear, initMonth, initDay);
		timePicker.setCurrentHour(initHour);
		timePicker.setCurrentMinute(initMinute);
	}

	/**
	 * The picked value of a Calendar field, such as Calendar.YEAR or Calendar.HOUR_OF_DAY.
	 */
	public int get(int field) {
		return picked().get(field);
	}

	public long getDateTimeMillis() {
		return picked().getTimeInMillis();
	}

	public boolean is24HourView() {
		return timePicker.is24HourView();
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	private Calendar picked() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		return c;
	}
}
