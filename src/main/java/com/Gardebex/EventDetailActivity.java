/*
 * Shows a swipeable month-by-month event view: onCreate reads the start month and year from the
 * intent, builds the list of two-digit month codes, then gives a ViewPager an adapter that maps
 * each position to one month and year rendered by EventDetailFragment. getIntentData must run
 * before the adapter is set, since the adapter and the first page both read selectedMonth and
 * selectedYear. Leaving by back stores the shown month and flags in ConstantData for the next
 * screen.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

public class EventDetailActivity extends FragmentActivity {

	private Activity activity;
	private ArrayList<String> monthValue;
	private int currentMonthCal;
	private TextView txtDone, txtCancel;
	private String selectedMonth, selectedYear,currentDate;
	private String[] currentMonth;
	private EventDetailAdapter adapter;
	public static ViewPager viewPager;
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
			
		// Index 0..11 of this list is the month code handed to each fragment, so getItem's pos %
		// 12 must stay within 0..11.
		monthValue = new ArrayList<String>();

		monthValue.add("01");
		monthValue.add("02");
		monthValue.add("03");
		monthValue.add("04");
		monthValue.add("05");
		monthValue.add("06");
		monthValue.add("07");
		monthValue.add("08");
		monthValue.add("09");
		monthValue.add("10");
		monthValue.add("11");
		monthValue.add("12");

		getIntentData();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		activity = this;
		adapter = new EventDetailAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		// five years of pages lie before the selected year
		viewPager.setCurrentItem(Integer.parseInt(selectedMonth) -1 + 60);
	}

	private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }
	
	private void getIntentData() {

		// A CURRENT_MONTH of 0, which is also the default when the extra is absent, means the
		// month is taken from CURRENTDATE instead.
		currentMonthCal = getIntent().getIntExtra("CURRENT_MONTH", 0);
		currentDate = getIntent().getStringExtra("CURRENTDATE");
		// CURRENTDATE is split on dashes as year-month-day: index 0 is the year and index 1 the
		// month.
		currentMonth = currentDate.split("-");
		
		if (currentMonthCal == 0) {
			selectedMonth = currentMonth[1];
			

		} else {
			// This value is not zero-padded, which does not matter because it is only parsed back
			// to an int.
			selectedMonth = String.valueOf(currentMonthCal);
			
		}

		
		selectedYear = currentMonth[0];
		
	}
	 
	private class EventDetailAdapter extends FragmentStatePagerAdapter {

		public EventDetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			// Effectively unbounded, so the user can keep swiping forward; there are no positions
			// below 0, which is why the first page sits at 60.
			return Integer.MAX_VALUE;

		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager drop and rebuild its fragments whenever the data set is reported
			// changed.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int pos) {
			System.gc();
			EventDetailFragment frag = null;
			try{
			int month = pos;
			int year = Integer.parseInt(selectedYear);
			
			// From position 12 on, every 12 pages move one year, and position 60 + m shows month m
			// + 1 of the selected year. Example: pos 75 gives index 3 ("04") and year selected + 6
			// - 5 = selected + 1. The first 12 pages are five years back.
			if (pos >= 12) {
				
				month = pos % 12;
				int yearIncrementor = (pos / 12);
				year = year + yearIncrementor - 5;
			} else {
				year = year - 5;
			}

			frag = new EventDetailFragment(EventDetailActivity.this,
					monthValue.get(month), year + "");
			}catch(Exception e){}
			return frag;
		}
	}
	
	@Override
    public void onBackPressed(){
      super.onBackPressed();
      
      // Shared flags read by the screen that resumes next: a pending delete flag is cleared,
      // otherwise isFromAddShift is set.
      ConstantData.isFromShiftForMonth = true;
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
