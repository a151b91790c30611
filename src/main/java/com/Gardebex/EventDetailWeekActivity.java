/*
 * Shows an open-ended pager of week pages around the date passed in the CURRENTDATE extra, which
 * must be yyyy-MM-dd. onCreate splits that date, finds its week of year and the year that week
 * belongs to, then counts that year's weeks; each step reads fields the previous one sets, so the
 * order matters. Each page maps its position to a two-digit week number and a year and builds an
 * EventDetailWeekFragment for them, starting five cycles of weeks in. Backing out records the
 * month and flags in ConstantData.
 */
package com.Gardebex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class EventDetailWeekActivity extends FragmentActivity{

	/**
	 * Held in a static field, it points at the pager of the most recently created instance.
	 */
	public static  ViewPager viewPager;
	private EventDetailWeekAdapter adapter;
	private String[] currentMonth;
	private int weekCount;
	/**
	 * Two-digit week strings from "01" up to the week count; index i holds week i + 1.
	 */
	private ArrayList<String> weekValue;
	private Activity activity;
	private String selectedDay, selectedYear, selectedMonth, currentWeek, currentDate; 
	private TextView txtDone, txtCancel;
	
	/**
	 * Takes year, month and day from the three dash-separated parts of a yyyy-MM-dd string.
	 */
	private void getIntentData(){
		
		currentDate = getIntent().getStringExtra("CURRENTDATE");
		
		currentMonth = currentDate.split("-");
		selectedMonth = currentMonth[1];
		selectedYear = currentMonth[0];
		selectedDay = currentMonth[2];
		
	}
	
	private void calculateWeek(){
		
		try{
			Calendar cal = Calendar.getInstance();
			weekCount = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
			
		}catch(Exception e){
			
			if(e!=null){
				
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Counts the weeks of the given year as the default locale numbers them.
	 */
	private void calculateWeek(int year){
		
		try{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			weekCount = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
			
		}catch(Exception e){
			
			if(e!=null){
				
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Sets currentWeek to the date's week of year and moves selectedYear at the turn of the year:
	 * a late-December day numbered week 1 counts toward the next year, and an early-January day in
	 * week 51 or later toward the previous one.
	 */
	private void getCurrentWeek(String currentYear, String currentMonth, String currentDay){
		
		Calendar now = Calendar.getInstance();
		now.set(Calendar.YEAR, Integer.parseInt(currentYear));
		now.set(Calendar.MONTH, Integer.parseInt(currentMonth) - 1);
		now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(currentDay));

		// Get the current week of month
		System.out.println("Current week of month is : " + now.get(Calendar.WEEK_OF_MONTH));

		// Get the current week of year
		currentWeek = String.valueOf(now.get(Calendar.WEEK_OF_YEAR));
		// Days at the turn of the year can lie in a week of the next or the previous year.
		if (now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.WEEK_OF_YEAR) == 1) {
			selectedYear = String.valueOf(Integer.parseInt(currentYear) + 1);
		} else if (now.get(Calendar.MONTH) == Calendar.JANUARY && now.get(Calendar.WEEK_OF_YEAR) > 50) {
			selectedYear = String.valueOf(Integer.parseInt(currentYear) - 1);
		}
		System.out.println("Current week of year is : " + now.get(Calendar.WEEK_OF_YEAR));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.event_detail_fragment_activity);

		overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		
		getIntentData();
		getCurrentWeek(selectedYear, selectedMonth, selectedDay);
		// The week count is that of the selected week's year, which getCurrentWeek settles.
		calculateWeek(Integer.parseInt(selectedYear));
		
		weekValue = new ArrayList<String>();
		
		for(int i=1;i<weekCount+1;i++){
			
			if(i<10){
				
				weekValue.add("0"+i);
				
			}else{
				
				weekValue.add(String.valueOf(i));
				
			}
		}
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		activity = this;
		adapter = new EventDetailWeekAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// The start page lies five cycles in. For example, with 52 weeks, week 10 gives page 269,
		// where 269 % 52 = 9 selects "10" and 269 / 52 - 5 = 0 keeps the selected year.
		viewPager.setCurrentItem(Integer.parseInt(currentWeek)-1 + 5 * weekCount);
		
		txtDone = (TextView)findViewById(R.id.txtDone);
		txtCancel = (TextView)findViewById(R.id.txtCancel);
		
		txtDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Done closes without the ConstantData updates that onBackPressed makes; Cancel
				// goes through them.
				finish();
			}
		});
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
}

	private class EventDetailWeekAdapter extends FragmentStatePagerAdapter{

		public EventDetailWeekAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the adapter reports a change.
			return POSITION_NONE;

		}

		@Override
		public Fragment getItem(final int pos) {

			System.gc();
			int currentPos = pos;
			EventDetailWeekFragment mCurrFragment = null;
			int currentYear;
			try {
				
				currentYear = Integer.parseInt(selectedYear);
				// Every year is sized with the selected year's week count; with 52 weeks, position
				// 320 gives index 8, week "09", and year plus one, since 320 / 52 = 6.
				if (pos >= weekCount) {
					currentPos = pos % weekCount;

					currentYear += pos / weekCount - 5;
				} else {
					// Positions below one week count belong to the year five before the selected
					// one.
					currentYear -= 5;
				}
				
				mCurrFragment = new EventDetailWeekFragment(EventDetailWeekActivity.this, weekValue.get(currentPos),String.valueOf(weekCount), currentYear + "", selectedMonth, selectedDay);

			} catch (Exception e) {

			}
			return mCurrFragment;
		}

		@Override
		public int getCount() {

			// The near-unbounded count lets the user keep swiping forward, while the start offset
			// leaves five cycles of pages behind.
			return Integer.MAX_VALUE;

		}
	}

	private int getItem(int i) {

		return viewPager.getCurrentItem() + i;

	}
	
	@Override
    public void onBackPressed() {
		
		super.onBackPressed();
		
			// The month stored is the one from the intent, which paging through weeks does not
			// change; isFromDelete is consumed here, and otherwise isFromAddShift is set.
			ConstantData.isFromShiftForMonth = true;
			ConstantData.month = Integer.parseInt(selectedMonth);
			
			
			if(ConstantData.isFromDelete){
				
				ConstantData.isFromDelete = false;
				
			}else{
				
				ConstantData.isFromAddShift = true;
			}
			finish();
			
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the exit animation, matching the entry animation set in onCreate.
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);

	}

}
