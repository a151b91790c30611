/*
 * Shows a swipeable day-by-day event view: onCreate parses CURRENTDATE, counts the days in the
 * selected year, works out the chosen day's day-of-year, and opens the pager on that day. Each
 * page is built by EventDetailDayFragment from a yyyy-MM-dd date derived from the page position,
 * together with the year's day count and the original date. Back stores the month and flags in
 * ConstantData.
 */
package com.Gardebex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class EventDetailDayActivity extends FragmentActivity {

	private int daysCount;
	private ArrayList<String> daysValue;
	private String currentDate, selectedMonth, selectedYear, currentDay, selectedDay;
	private String[] currentMonth;
	
	private EventDetailDayAdapter adapter;
	public static ViewPager viewPager;
	private TextView txtDone, txtCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_detail_fragment_activity);
		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);

		txtDone = (TextView) findViewById(R.id.txtDone);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		
		txtDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txtCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
		// Order matters here: calculateYearDays and getCurrentDay read the fields set by
		// getIntentData, and getYearDates needs daysCount and a fresh daysValue.
		getIntentData();
		calculateYearDays();
		getCurrentDay(selectedYear, selectedMonth, selectedDay);
		
		daysValue = new ArrayList<String>();
		
		getYearDates(Integer.parseInt(selectedYear));
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setClickable(false);
		adapter = new EventDetailDayAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// two years of pages lie before the selected year
		viewPager.setCurrentItem(Integer.parseInt(currentDay) -1 + 730);
	}

	private void getIntentData() {

		currentDate = getIntent().getStringExtra("CURRENTDATE");
		currentMonth = currentDate.split("-");
		
		selectedMonth = currentMonth[1];
		selectedYear = currentMonth[0];
		selectedDay = currentMonth[2];
		
	}
	
	



	
	/**
	 * Only the year is changed on a calendar set to now, so getActualMaximum gives 366 for a leap
	 * year and 365 otherwise; an unparsable year is logged and leaves daysCount at 0.
	 */
	private void calculateYearDays() {
		try {
			Calendar cal = Calendar.getInstance(); // creates calendar
		     cal.set(Calendar.YEAR, Integer.parseInt(selectedYear));
			daysCount = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		} catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}

	}
	
	private void getCurrentDay(String selectedYear2, String selectedMonth2,
			String selectedDay2) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(selectedYear2));
		c.set(Calendar.MONTH, Integer.parseInt(selectedMonth2) - 1);
		c.set(Calendar.DATE, Integer.parseInt(selectedDay2));

		// Example: day 14 of month 02 gives day of year 45, so the pager opens on page 730 + 45 -
		// 1 = 774.
		int day = c.get(Calendar.DAY_OF_YEAR);

		currentDay = String.valueOf(day);
	}

	/**
	 * Starts at 1 January of the year and adds daysCount more days, so the list holds daysCount +
	 * 1 entries ending on 1 January of the next year.
	 */
	void getYearDates(int year) {
		Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = calendar.getTime();
        String dateString = format.format(date);
        daysValue.add(dateString);
        System.out.println("...date..." + dateString);

        for (int k = 0; k < daysCount; k++) {
            calendar.add(Calendar.DATE, 1);
            Date date2 = calendar.getTime();
            daysValue.add(format.format(date2));
        }
	}
	
	private class EventDetailDayAdapter extends FragmentStatePagerAdapter {

		public EventDetailDayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			return Integer.MAX_VALUE;

		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int pos) {
			System.gc();
			EventDetailDayFragment frag = null;
			try {
				
			
			int year = Integer.parseInt(selectedYear);
			
			// Each page is one day, leap days included, and position 730 is 1 January of the
			// selected year, so position 730 + (day of year - 1) lands on the selected date.
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// Calendar is lenient here, so a day number outside the month rolls over: pos 729
			// gives day 0, which is 31 December of the year before, and pos 730 + 365 in a
			// non-leap year gives 1 January of the next.
			calendar.set(year, Calendar.JANUARY, 1 + pos - 730);
			String selectedDateFormated = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
			
			Log.e("date", selectedDateFormated);
			frag = new EventDetailDayFragment(EventDetailDayActivity.this,
					selectedDateFormated, String.valueOf(daysCount), currentDate);
			
			} catch (Exception e) {
			}
			// Any exception, such as an unparsable year, leaves frag null and that null is
			// returned.
			return frag;
		}
	}
	
	@Override
    public void onBackPressed(){
      super.onBackPressed();
      
      ConstantData.isFromShiftForMonth = true;
      // Shared flags read by the screen that resumes next: a pending delete flag is cleared,
      // otherwise isFromAddShift is set.
      ConstantData.month = Integer.parseInt(selectedMonth);
      
      if(ConstantData.isFromDelete)
    	  ConstantData.isFromDelete = false;
      else
    	  ConstantData.isFromAddShift = true;
     finish();
    }
	
	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
	}
}
