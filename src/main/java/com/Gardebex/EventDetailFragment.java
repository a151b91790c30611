/*
 * Shows one month as a list with a row per day, each listing the device calendar's event instances
 * whose date range covers that day. Month and year arrive as fragment arguments. onResume rebuilds
 * the month's day strings and queries the calendar provider's instances between the first day's
 * start and the last day's end. It turns each returned row into a map in data, then attaches a new
 * adapter. The adapter reads monthDays and data, so rows are drawn from what onResume last loaded.
 * Tapping an event opens AddEventActivity to edit it, and the arrow buttons move the shared pager
 * in EventDetailActivity by one page.
 */
package com.Gardebex;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

public class EventDetailFragment extends Fragment{

	private TextView txtTitle, txtCancel, txtDone;
	private ListView  lstEvent;
	private ImageView btnNext, btnPrevious;
 	/**
 	 * month holds a two-digit month "01" to "12" and year a year string, both from the arguments;
 	 * startDateInStr and endDateInStr get the first and last yyyy-MM-dd day of that month from
 	 * getMonthsDate and bound the calendar query.
 	 */
 	private String month, year, from, startDateInStr, endDateInStr, currentDate;
 	private EfficientAdapter adapter;
 	private GardeBexDataProvider dataProvider;
 	/**
 	 * data gets one map per calendar instance with keys id, title, startDate, endDate
 	 * (yyyy-MM-dd), startTime, endTime (such as "02:05 PM"), notes, location and accessLevel; the
 	 * adapter scans all of it for every day row.
 	 */
 	private ArrayList<HashMap<String, String>>  data, dataToDisplay;
 	private HashMap<String, String> data1,eventsDataFromNative;
 	/**
 	 * monthDays has one yyyy-MM-dd entry per day of the month, in order, and its length is the
 	 * list's row count.
 	 */
 	private String[] days, monthDays;
	
	/**
	 * The system recreates the fragment with this constructor; month and year come back from the
	 * arguments.
	 */
	public EventDetailFragment() {

	}

	/**
	 * Month and year go into the argument bundle rather than fields, so an instance recreated
	 * through the empty constructor reads the same values in onCreateView.
	 */
	public EventDetailFragment(Context context, String month, String year) {

		Bundle args = new Bundle();
		args.putString("month", month);
		args.putString("year", year);
		setArguments(args);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  
       month = getArguments().getString("month");
       year = getArguments().getString("year");
       View rootView = inflater.inflate(R.layout.event_detail, container, false);
     
       dataToDisplay = new ArrayList<HashMap<String,String>>();
    
       dataProvider = new GardeBexDataProvider(getActivity());
        data  = new ArrayList<HashMap<String,String>>();
        data1 = new HashMap<String, String>();
	  
	        btnNext = (ImageView)rootView.findViewById(R.id.btnNext);
			btnPrevious = (ImageView)rootView.findViewById(R.id.btnPrevious);
			
			btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Moves the static pager of EventDetailActivity one page forward with a smooth
					// scroll.
					EventDetailActivity.viewPager.setCurrentItem(EventDetailActivity.viewPager.getCurrentItem() + 1, true);
				}
			});
			
			btnPrevious.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Moves the same pager one page back.
					EventDetailActivity.viewPager.setCurrentItem(EventDetailActivity.viewPager.getCurrentItem() - 1, true);
				
				}
			});
        
        
        lstEvent = (ListView)rootView.findViewById(R.id.lstEvent);
        txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
     
     
        // A month string outside "01" to "12" makes the title start with "null".
        txtTitle.setText(getMonthName(month) + " " + year);
          
	        if(dataToDisplay!=null){
	        	
	        	// On the first creation the adapter field is still unset; onResume creates it and
	        	// sets it again once the month's events are loaded.
	        	lstEvent.setAdapter(adapter);
	        }
	
        return rootView;
    }

	/**
	 * Maps "01" through "12" to English month names and returns null for any other string,
	 * including one-digit forms such as "3".
	 */
	private String getMonthName(String no) {

		String monthName = null;
		if (no.equalsIgnoreCase("01")) {

			monthName = "January";

		} else if (no.equalsIgnoreCase("02")) {

			monthName = "February";

		} else if (no.equalsIgnoreCase("03")) {

			monthName = "March";

		} else if (no.equalsIgnoreCase("04")) {

			monthName = "April";

		} else if (no.equalsIgnoreCase("05")) {

			monthName = "May";

		} else if (no.equalsIgnoreCase("06")) {

			monthName = "June";

		} else if (no.equalsIgnoreCase("07")) {

			monthName = "July";

		} else if (no.equalsIgnoreCase("08")) {

			monthName = "August";

		} else if (no.equalsIgnoreCase("09")) {

			monthName = "September";

		} else if (no.equalsIgnoreCase("10")) {

			monthName = "October";

		} else if (no.equalsIgnoreCase("11")) {

			monthName = "November";

		} else if (no.equalsIgnoreCase("12")) {

			monthName = "December";

		}

		return monthName;

	}

	private void calculateEvents() {

		for(int i=0; i<data.size();i++)
		{
			data1 = new HashMap<String,String>();

			data1.put("title", data.get(i).get("title"));
			data1.put("startDate",data.get(i).get("startDate"));
			data1.put("endDate", data.get(i).get("endDate"));

			dataToDisplay.add(data1);
		}


	}

	private void calculateDayEvents() {

		for(int i=0; i<data.size();i++)
		{
			data1.put("title", data.get(i).get("title"));
			data1.put("startTime",data.get(i).get("startTime"));
			data1.put("endTime", data.get(i).get("endTime"));
		}

		if(dataToDisplay!=null){

			dataToDisplay.clear();
		}
		dataToDisplay.add(data1);
	}

	private void calculateWeekEvents() {

		for(int i=0; i<days.length;i++)
		{
			for(int j=0; j<data.size(); j++){

				if(data.get(j).get("startDate").equalsIgnoreCase(days[i])){

					data1 = new HashMap<String,String>();
					data1.put("title", data.get(j).get("title"));
					data1.put("startTime",data.get(j).get("startTime"));
					data1.put("endTime", data.get(j).get("endTime"));
					dataToDisplay.add(data1);

				}
			}

		}


	}

	private void calculateAllEvents() {

		for(int i=0; i< data.size(); i++){

			data1 = new HashMap<String,String>();
			data1.put("title", data.get(i).get("title"));
			data1.put("startDate",data.get(i).get("startDate"));
			data1.put("endDate", data.get(i).get("endDate"));
			dataToDisplay.add(data1);
		}
	}

	/**
	 * For each day of the month in order, copies title and times of every entry in data that
	 * starts on that day into dataToDisplay, so entries come out grouped by day and any entry
	 * starting outside the month is left out.
	 */
	private void calculateMonthEvents() {

		for(int i=0; i<monthDays.length;i++)
		{
			for(int j=0; j<data.size(); j++){

				if(data.get(j).get("startDate").equalsIgnoreCase(monthDays[i])){

					data1 = new HashMap<String,String>();
					data1.put("title", data.get(j).get("title"));
					data1.put("startTime",data.get(j).get("startTime"));
					data1.put("endTime", data.get(j).get("endTime"));
					dataToDisplay.add(data1);

				}
			}

		}


	}

	private void getDaysOfWeek(){

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		int i, day, weekOfYear, year, month;
		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);

		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		day = c.get(Calendar.DAY_OF_MONTH);
		weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
		days = new String[7];

		for(i=0; i < 7; i ++){

			c.set(Calendar.DAY_OF_WEEK, i);
			days[i] = String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf((c.get(Calendar.MONTH) + 1)) + "-" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Returns the length of a zero-based month (0 is January, 11 is December) in the given year,
	 * or 0 when the month is outside that range; month 1 in a leap year gives 29.
	 */
	public static int getDaysInMonth(int month, int year) {

		int days = 0;

		if (month < 0 || month > 11) {

		} else {

			try {

				// The add here and the subtraction below cancel, so the zero-based month reaches
				// cal.set unchanged.
				month += 1;
				Calendar cal = Calendar.getInstance();
				// Pinning the day to 1 keeps the date from rolling into the next month when
				// today's day number is past this month's end, such as the 31st against a 30-day
				// month.
				cal.set(year, month - 1, 1);
				days = cal.getActualMaximum(Calendar.DATE);
			} catch (Exception e) {

				if (e != null) {
					e.printStackTrace();
				}
			}
		}

		return days;

	}

	/**
	 * Builds monthDays by stepping a calendar one day at a time from the 1st; for month "02" in a
	 * leap year it makes 29 strings, with startDateInStr the 1st and endDateInStr the 29th.
	 */
	private void getMonthsDate(){

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar    cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, Integer.parseInt(year));
		// Calendar months count from 0, so "02" becomes 1.
		cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
		cal.set(Calendar.DAY_OF_MONTH,1);
		monthDays   = new String[getDaysInMonth(Integer.parseInt(month)-1,Integer.parseInt(year))];

		for (int i = 0; i < monthDays.length; i++) {

			if(i==0){

				startDateInStr = formatter.format(cal.getTime());

			}else if(i==monthDays.length-1){

				endDateInStr = formatter.format(cal.getTime());

			}

			monthDays[i] = formatter.format(cal.getTime());
			cal.add(Calendar.DATE, +1);

		}

	}


	/**
	 * Tests whether a yyyy-MM-dd day lies in a range with both ends included: equal strings match
	 * either end, otherwise the parsed day must be strictly after the first and before the second,
	 * so an event whose start and end are the same day matches only that day.
	 */
	private boolean isDateBetween(String currentDateStr, String firstdateStr, String sencdDateStr) {

		Date currentDate = convertStringToDate(currentDateStr);

		Date firstDate = convertStringToDate(firstdateStr);
		Date secondDate = convertStringToDate(sencdDateStr);      
		return currentDateStr.equals(firstdateStr) || currentDateStr.equals(sencdDateStr) || (currentDate.after(firstDate) && currentDate.before(secondDate));
	}

	/**
	 * On a parse failure it prints the trace and returns the current moment instead, which then
	 * takes part in the caller's comparison.
	 */
	private Date convertStringToDate(String dateStr) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date convertedDate = new Date();

		try {
			convertedDate = dateFormat.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(convertedDate);
		return convertedDate;
	}

	@Override
	public void onResume() {

		super.onResume();

		adapter = new EfficientAdapter(getActivity());

		// Emptying data before the query keeps a second resume from listing the month's events
		// twice.
		if(data!=null && data.size()>0){

			data.clear();
		}

		adapter = new EfficientAdapter(getActivity());

		if(data!=null){

			// Must run before the query and before the adapter draws, because it sets the query
			// bounds and getCount reads monthDays.
			getMonthsDate();
			calculateMonthEvents();

		}
		try{


			Calendar beginTime = Calendar.getInstance();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			// The query starts at local midnight of the month's first day.
			Date dateCC = formatter.parse(startDateInStr);
			beginTime.setTime(dateCC);
			long startTime = beginTime.getTimeInMillis();

			SimpleDateFormat formatterr = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
			Calendar endTime = Calendar.getInstance();
			// The end bound is the month's last day with 23:59:59 appended.
			String endDateparse = endDateInStr + " " +"23:59:59";
			Date dateCCC = formatterr.parse(endDateparse);
			endTime.setTime(dateCCC);
			// The instances "when" URI takes begin and end milliseconds as two appended path
			// segments and returns each occurrence of a recurring event as its own row.
			Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();

			ContentUris.appendId(builder, startTime);
			ContentUris.appendId(builder, endTime.getTimeInMillis());

			// The reads below take columns by index, so this order fixes their meaning: 0
			// event_id, 1 title, 2 description, 3 begin, 4 end, 5 eventLocation, 6 accessLevel, 7
			// allDay.
			String[] projection = new String[] {  
					"event_id", "title",  
					"description", "begin",  
					"end", "eventLocation",  
					"accessLevel", "allDay" 
			}; 

			String sortOrder = "startDay ASC, startMinute ASC";  
			Cursor cursors = getActivity().getContentResolver().query(builder.build(), projection, null /* selection */, null /* selection args */, sortOrder);
			cursors.moveToFirst();
			// One map is built per row, in the sort order, by start day and then start minute.
			String[] CNames = new String[cursors.getCount()];

			for(int i = 0; i < CNames.length; i++){

				eventsDataFromNative = new HashMap<String, String>();

				String eventId = cursors.getString(0);
				String eventTitle = cursors.getString(1);
				String eventStartDate = cursors.getString(3);
				String allDay = cursors.getString(7);
				String eventEndDate;
				// Timed instances with an end use it as their end. All-day events, and instances
				// whose end is null, end on their start so they show only on their start day.
				if (cursors.getString(4) != null) {
					if(allDay.equalsIgnoreCase("0")){

						eventEndDate = cursors.getString(4);

					}else{

						eventEndDate = eventStartDate;
					}

				} else {

					eventEndDate = eventStartDate;
				}

				String eventDescription = cursors.getString(2);
				String eventLocation = cursors.getString(5);
				String eventAccess = cursors.getString(6);

				// allDay "0" marks a timed event; any other value makes convertMilliToDate read
				// the time in UTC.
				String startDateDb = convertMilliToDate(Long.parseLong(eventStartDate), !allDay.equals("0"));
				String endDateDb = convertMilliToDate(Long.parseLong(eventEndDate), !allDay.equals("0"));

				// The formatted value looks like "yyyy-MM-dd, HH:mm aa", so splitting on the comma
				// gives the date and a time part such as " 14:05 PM".
				String[] startDateArrSplit = startDateDb.split(",");
				String[] endDateArrSplit = endDateDb.split(",");

				String[] date1SplitValue = startDateArrSplit[0].split("-");
				String[] date2SplitValue = endDateArrSplit[0].split("-");

				String startDate = startDateArrSplit[0];
				String endDate = endDateArrSplit[0];

				Pattern splitter = Pattern.compile("[:\\s]");

				// Splitting the trimmed time on colons and spaces gives hour, minute and marker;
				// "14:05 PM" yields 14 and 5, which doTimeFormat turns into "02:05 PM".
				String[] m1 = splitter.split(startDateArrSplit[1].trim());
				String[] m2 = splitter.split(endDateArrSplit[1].trim());


				String eventStartTime = doTimeFormat(Integer.parseInt(m1[0].trim()), Integer.parseInt(m1[1].trim()));
				String eventEndTime = doTimeFormat(Integer.parseInt(m2[0].trim()), Integer.parseInt(m2[1].trim()));

				eventsDataFromNative.put("id", eventId);
				eventsDataFromNative.put("title", eventTitle);
				eventsDataFromNative.put("startDate", startDate);
				eventsDataFromNative.put("endDate", endDate);
				eventsDataFromNative.put("startTime", eventStartTime);
				eventsDataFromNative.put("endTime", eventEndTime);
				eventsDataFromNative.put("notes", eventDescription);
				eventsDataFromNative.put("location", eventLocation);
				eventsDataFromNative.put("accessLevel", eventAccess);

				data.add(eventsDataFromNative);

				cursors.moveToNext();  
			}
			cursors.close();

		}catch(Exception e){

			// A failure in the query or in parsing a row ends the loop; maps already added stay in
			// data and the list is still set below.
			e.printStackTrace();
		}


		// A fresh adapter is attached so the list draws from the data just loaded.
		lstEvent.setAdapter(adapter);

	}

	/**
	 * Converts a 24-hour time to 12-hour text with both parts zero-padded: 0 becomes 12 AM, 12
	 * stays 12 PM and 13 to 23 drop 12 and take PM, so (0, 7) gives "12:07 AM" and (13, 30) gives
	 * "01:30 PM".
	 */
	private String doTimeFormat(int hour, int minute) {

		String timeSet = "";
		if (hour > 12) {
			hour -= 12;
			timeSet = "PM";
		} else if (hour == 0) {
			hour += 12;
			timeSet = "AM";
		} else if (hour == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		String minutes = "";
		if (minute < 10)
			minutes = "0" + minute;
		else
			minutes = String.valueOf(minute);

		String hours = "";
		if (hour < 10)
			hours = "0" + hour;
		else
			hours = String.valueOf(hour);


		String aTime = new StringBuilder().append(hours).append(':').append(minutes).append(" ").append(timeSet).toString();
		return aTime;
	}

	/**
	 * All-day events are stored at midnight UTC, so their day is read in UTC.
	 */
	private String convertMilliToDate(long currentTime, boolean allDay) {

		String dateInStr = null;		
		// HH gives a 24-hour hour, which onResume parses back into numbers; the aa marker after it
		// is not read there.
		final java.text.DateFormat format2 = new SimpleDateFormat ("yyyy-MM-dd, HH:mm aa"); 
		if (allDay) {
			format2.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		final Calendar cal = Calendar.getInstance (); 
		cal.setTimeInMillis (currentTime); 

		dateInStr = format2.format (cal.getTime ());
		return dateInStr;
	}

	
	// adapter class to add items in list

	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private JSONArray array;
		private LinearLayout lnrData;
		
		public EfficientAdapter(Context c) {

			this.mInflater = LayoutInflater.from(c);
			this.context = c;

		}

		@Override
		public int getCount() {

			// One row per day of the month.
			return monthDays.length;
		}

		@Override
		public Object getItem(int arg0) {

			// Rows are not looked up by item or id; getView reads monthDays and data by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			
			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.event_detail_list_item, null);

				holder = new ViewHolder();
				
				holder.txtHeaderDate = (TextView)convertView.findViewById(R.id.txtHeaderDate);
				holder.lnrData = (LinearLayout)convertView.findViewById(R.id.lnrData);
				holder.txtNoRecord = (TextView)convertView.findViewById(R.id.txtNoResult);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtHeaderDate.setText(ConstantData.changeDateFormat(monthDays[pos]));
			
			// A recycled row still holds the previous day's event views and visibility, so both
			// are reset before this day's events are added.
			holder.txtNoRecord.setVisibility(View.VISIBLE);
			holder.lnrData.removeAllViews();
			for(int k=0; k<data.size(); k++){


				// An event spanning several days passes this test for each of them and so appears
				// under each day.
				if (isDateBetween(monthDays[pos],
						data.get(k).get("startDate"), data.get(k).get("endDate"))) {

					holder.txtNoRecord.setVisibility(View.GONE);
					final LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.event_detail_item, null);
					TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
					TextView txtStartTime = (TextView)view.findViewById(R.id.txtStartDate);
					TextView txtEndTime = (TextView)view.findViewById(R.id.txtEndDate);
					
					
					txtTitle.setText(data.get(k).get("title"));
					txtEndTime.setText(data.get(k).get("endTime"));
					txtStartTime.setText(data.get(k).get("startTime"));
					
					// The event's map rides on the view's tag so the click handler can read its id
					// and access level.
					view.setTag(data.get(k));
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							HashMap<String, String> dataHashmap = (HashMap<String, String>) v.getTag();
							
							// Opens the editor for this event with an empty selected date and its
							// access level, after setting isFromCalendar.
							Intent intent = new Intent(getActivity(), AddEventActivity.class);
							intent.putExtra("EVENT_ID", dataHashmap.get("id"));
							intent.putExtra("fromEvent","editEvent");
							intent.putExtra("SelectedDate", "");
							intent.putExtra("AccessLevel", dataHashmap.get("accessLevel"));
							ConstantData.isFromCalendar = true;
							startActivity(intent);
							
						}
					});

					holder.lnrData.addView(view);

				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			
			LinearLayout lnrData;
			TextView txtHeaderDate;
			TextView txtNoRecord;
		}
	}

}
