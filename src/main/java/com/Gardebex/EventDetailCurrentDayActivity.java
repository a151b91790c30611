/*
 * Lists the device calendar's events for one day. Each time the screen resumes, onResume queries
 * the calendar provider's instances for the day in CURRENTDATE and turns each row into a map
 * holding id, title, start and end day, 12-hour times, notes, location and access level. A one-row
 * EfficientAdapter then shows the events whose date range covers that day. Tapping one opens
 * AddEventActivity to edit it, and because the query sits in onResume, the list is rebuilt on
 * return. Back stores the month and flags in ConstantData.
 */
package com.Gardebex;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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

public class EventDetailCurrentDayActivity extends Activity {

	private String currentDate, selectedMonth, selectedYear, selectedDay;
	private String[] currentMonth;
	private ListView lstEvent;
	private EfficientAdapter adapter;
	private ArrayList<HashMap<String, String>> data, dataToDisplay;
	private HashMap<String, String> data1;
	private GardeBexDataProvider dataProvider;
	private TextView txtDone, txtCancel, txtTitle;
	private String from;
	private HashMap<String, String> eventsDataFromNative;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_current_day);
		getIntentData();
		dataToDisplay = new ArrayList<HashMap<String,String>>();
		dataProvider = new GardeBexDataProvider(this);
		data = new ArrayList<HashMap<String,String>>();
		data1 = new HashMap<String, String>();
		
		txtDone = (TextView) findViewById(R.id.txtDone);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		lstEvent = (ListView) findViewById(R.id.lstEvent);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The header shows the chosen day, reformatted by ConstantData from the yyyy-MM-dd text.
		txtTitle.setText(ConstantData.changeDateFormat(currentDate));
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

	}

	/**
	 * Each pass writes the title and times into the one shared data1 map, so after the loop it
	 * holds the last event's values; dataToDisplay is then reset to contain just that map, even
	 * when data is empty.
	 */
	private void calculateDayEvents() {

		for(int i=0; i< data.size(); i++){
			data1.put("title", data.get(i).get("title"));
			data1.put("startTime", data.get(i).get("startTime"));
			data1.put("endTime", data.get(i).get("endTime"));
		}
		
		if (dataToDisplay != null)
			dataToDisplay.clear();

		dataToDisplay.add(data1);
	}

	private void getIntentData() {

		// CURRENTDATE is split on dashes into year, month and day, in that order.
		currentDate = getIntent().getStringExtra("CURRENTDATE");
		currentMonth = currentDate.split("-");
		selectedMonth = currentMonth[1];
		selectedYear = currentMonth[0];
		selectedDay = currentMonth[2];
	}

	/**
	 * The day counts when its text equals either end, or when, once parsed, it lies strictly
	 * between them. The text check covers the equal case, which after() and before() reject: for a
	 * one-day event all three strings match.
	 */
	private boolean isDateBetween(String currentDay, String startDate, String endDate) {
		Date date = convertStringToDate(currentDay);
		Date start_Date = convertStringToDate(startDate);
		Date end_Date = convertStringToDate(endDate);
	
		if(currentDay.equals(startDate) || currentDay.equals(endDate) || (date.after(start_Date) && date.before(end_Date)))
			return true;
		else
			return false;
			

	}

	/**
	 * Text that fails to parse is logged and the current time is returned instead, so the caller
	 * always gets a non-null Date.
	 */
	private Date convertStringToDate(String date) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
		Date convertedDate = new Date();
	
		try {
	
			convertedDate = dateFormat.parse(date);
	
		} catch (Exception e) {
	
			e.printStackTrace();
	
		}
	
		System.out.println(convertedDate);
	
		return convertedDate;
	
	}

	@Override
	protected void onResume() {

		super.onResume();
		adapter = new EfficientAdapter(this);
		
		// Cleared so that resuming again does not add the same day's events a second time.
		if (data != null && data.size() > 0)
		data.clear();
		
		adapter = new EfficientAdapter(this);
		
		
		try{
			String [] mainDate = currentDate.split("-");
			int y= Integer.parseInt(mainDate[0]); 
			int m= Integer.parseInt(mainDate[1]); 
			int d= Integer.parseInt(mainDate[2]);
			
			Calendar beginTime = Calendar.getInstance();
			// Calendar months are zero-based, hence m-1; the window runs from 00:00:00 to 23:59:59
			// local time of that day.
			beginTime.set(y, m-1, d, 0, 0,0);
			long startMillis = beginTime.getTimeInMillis();
			
            // query events on the device.
			Calendar endTimeCal = Calendar.getInstance();
			endTimeCal.set(y, m-1, d, 23, 59,59);
            
            // The instances/when path takes the begin and end millis as path segments and returns
            // one row per occurrence overlapping that window, so a repeating event yields one row
            // per repeat.
            Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
            ContentUris.appendId(builder, startMillis);
            ContentUris.appendId(builder, endTimeCal.getTimeInMillis());
            // This order fixes the indexes read below: 0 id, 1 title, 2 description, 5 location, 6
            // access level, 7 all-day flag, 8 instance begin, 9 instance end.
            String[] projection = new String[] {"event_id", "title", "description", "dtstart", "dtend", "eventLocation",
                    "accessLevel", "allDay", "begin", "end"};
            String orderBy = "startDay ASC, startMinute ASC";
            Cursor cursor = getContentResolver().query(builder.build(), 
                    projection,    // Which columns to return 
            		null,   // Which rows to return (all rows)
                    null,            // Selection arguments (none)
                    orderBy        // Ordering
                    );
            // The loop runs getCount times and ends each pass with moveToNext, so every row is
            // read once; with no rows the loop body never runs.
            cursor.moveToFirst();
            
            String[] CNames = new String[cursor.getCount()];
            
            
            for (int i = 0; i < CNames.length; i++)
            {
            	eventsDataFromNative = new HashMap<String, String>();
            	
            	String eventId = cursor.getString(0);
            	String title = cursor.getString(1);
            	String dateStart = cursor.getString(8);
            	String dateEnd = "" ;
            	String isAllDay = cursor.getString(7);
            	
            	String dtstart = cursor.getString(8);
            	String dtend = cursor.getString(9);
            	
            	
            	// The instance's begin and end are used, so each occurrence of a repeating event
            	// counts on its own day. With no end, or for an all-day event, the end is taken as
            	// the start, so the event covers a single day.
            	if(cursor.getString(9) != null)
            		{if(isAllDay.equalsIgnoreCase("0")){
            			dateEnd = cursor.getString(9);}
            			else
            			dateEnd = dateStart;
            		}
            	else
            		dateEnd = dateStart;
            	
            	
            	String details = cursor.getString(2);
            	String location = cursor.getString(5);
            	String accessLevel = cursor.getString(6);
            	
            	// An all-day flag other than "0" formats the instant in UTC; timed events use the
            	// device zone.
            	String startDateDb = convertMilliToDate(Long.parseLong(dateStart), !isAllDay.equals("0"));
    			
    			String endDateDb= convertMilliToDate(Long.parseLong(dateEnd), !isAllDay.equals("0"));
    			
    			// The formatted text looks like "yyyy-MM-dd, 13:05 PM", so the part before the
    			// comma is the day and the part after it holds the time.
    			String[] startDateArrSplit = startDateDb.split(",");
    			String[] endDateArrSplit = endDateDb.split(",");
    			
    			String[] startDateCompareArray = startDateArrSplit[0].split("-");
    			String[] endDateCompareArray = endDateArrSplit[0].split("-");
    			
    			String startDate = "";
    			
    			String endDate = "" ;
    			
                
    			startDate = startDateArrSplit[0];
    			endDate =  endDateArrSplit[0];
    			
    			// After trimming, splitting on colons and whitespace turns "13:05 PM" into 13, 05
    			// and PM; only the first two are used, as the 24-hour hour and the minute.
    			Pattern splitter = Pattern.compile("[:\\s]");
    			
    			String[] startTimeArrSplit = splitter.split(startDateArrSplit[1].trim());
    			String[] endTimeArrSplit = splitter.split(endDateArrSplit[1].trim());
    			
    			String startTime = "";
    			String endTime = "";
    			startTime = doTimeFormat(Integer.parseInt(startTimeArrSplit[0].trim()), Integer.parseInt(startTimeArrSplit[1].trim()));
    			endTime = doTimeFormat(Integer.parseInt(endTimeArrSplit[0].trim()), Integer.parseInt(endTimeArrSplit[1].trim()));
            	
            	
    			eventsDataFromNative.put("id", eventId);
    			eventsDataFromNative.put("title", title);
    			eventsDataFromNative.put("startDate", startDate);
    			eventsDataFromNative.put("endDate", endDate);
    			eventsDataFromNative.put("startTime", startTime);
    			eventsDataFromNative.put("endTime", endTime);
    			eventsDataFromNative.put("notes", details);
    			eventsDataFromNative.put("location", location);
    			eventsDataFromNative.put("accessLevel", accessLevel);
    			
    			// One map per instance is added; the row shown later decides which of them cover
    			// the chosen day.
    			data.add(eventsDataFromNative);
    			
    			// This block and the next only log the instance's start and end day; they change
    			// no state.
    			Calendar calendar = Calendar.getInstance();
    			
    			calendar.setTimeInMillis(Long.parseLong(dtstart));
    			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    			Log.i("my Activity", "Date: " + formatter.format(calendar.getTime()));
    			
    			Calendar calendarEnd = Calendar.getInstance();
    			calendarEnd.setTimeInMillis(Long.parseLong(dtend));
    			DateFormat formatterEnd = new SimpleDateFormat("MM/dd/yyyy");
    			Log.i("my Activity", "Date END: " + formatterEnd.format(calendarEnd.getTime()));
    			
                cursor.moveToNext();
                
            }
            // The catch below also receives a null cursor or an unparsable number; maps added
            // before the failure stay in data.
            cursor.close();
		}catch(Exception e) {e.printStackTrace();}
		
		
		
	

		if(data != null)
			calculateDayEvents();
		lstEvent.setAdapter(adapter);
		
		if(data != null)
			calculateDayEvents();
		lstEvent.setAdapter(adapter);
		
	}
	
	/**
	 * Turns a 24-hour hour and a minute into a padded 12-hour string. Examples: 13 and 5 give
	 * "01:05 PM", 0 and 30 give "12:30 AM", 12 and 0 give "12:00 PM", 9 and 45 give "09:45 AM".
	 */
	private String doTimeFormat(int hour, int min){
		String minute, timeSet = "", hourInString;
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

		if (min < 10)
			minute = "0" + min;
		else
			minute = String.valueOf(min);
		
		if (hour < 10)
			hourInString = "0" + hour;
		else
			hourInString = String.valueOf(hour);

		String aTime = new StringBuilder().append(hourInString).append(':')
				.append(minute).append(" ").append(timeSet).toString();
		return aTime;
	}
	
	// All-day events are stored at midnight UTC, so their day is read in UTC.
	private String convertMilliToDate(long milliSeconds, boolean allDay)
	{
		// HH gives the 24-hour hour that doTimeFormat expects; the aa marker is appended, but
		// callers drop it.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm aa");
		if (allDay)
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		
		return formatter.format(calendar.getTime());
		
		
	}
	/**
	 * Renders one list row that holds every matching event as a child view, instead of one row per
	 * event.
	 */
	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private LinearLayout lnrData;
		private JSONArray array;

		class ViewHolder {

			TextView txtHeaderDate, txtNoRecord;
			LinearLayout lnrData;
		}

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;

		}

		public int getCount() {

			// Always exactly one row; the events are added inside it by getView.
			return 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls to findViewById() on each row.
			ViewHolder holder = null;

			// When convertView is not null, we can reuse it directly,
			// there is no need to re-inflate it. We only inflate a new
			// View when the convertView supplied by ListView is null.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_detail_list_item,
						null);

				// Creates a ViewHolder and store references to the children
				// views we want to bind data to.
				holder = new ViewHolder();
				holder.txtHeaderDate = (TextView) convertView
						.findViewById(R.id.txtHeaderDate);
				holder.lnrData = (LinearLayout) convertView
						.findViewById(R.id.lnrData);
				holder.txtNoRecord = (TextView) convertView
						.findViewById(R.id.txtNoResult);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to reuse its views.
				holder = (ViewHolder) convertView.getTag();
			}

			// The row starts in its empty state, and the no-record text is hidden as soon as an
			// event matches.
			holder.txtHeaderDate.setVisibility(View.GONE);
			holder.txtNoRecord.setVisibility(View.VISIBLE);
			
			// Clearing first keeps a reused row from still showing the events it got on an earlier
			// pass.
			holder.lnrData.removeAllViews();
			for (int i = 0; i < data.size(); i++) {
				
					if(isDateBetween(currentDate, data.get(i).get("startDate"), data.get(i).get("endDate"))){
				
					holder.txtNoRecord.setVisibility(View.GONE);	
					LinearLayout view = null;
					TextView txtTitle, txtEndTime, txtStartTime;
					view = (LinearLayout) mInflater.inflate(
							R.layout.event_detail_item, null);
					txtTitle = (TextView) view.findViewById(R.id.txtTitle);
					txtStartTime = (TextView) view
							.findViewById(R.id.txtStartDate);
					txtEndTime = (TextView) view.findViewById(R.id.txtEndDate);

					txtTitle.setText(data.get(i).get("title"));
					txtEndTime.setText(data.get(i).get("endTime"));
					txtStartTime.setText(data.get(i).get("startTime"));
					// The event's map is stored as the view's tag so the click handler can read
					// its id and access level.
					view.setTag(data.get(i));
					
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HashMap<String, String> map = (HashMap<String, String>) v.getTag();
							Intent intent = new Intent(EventDetailCurrentDayActivity.this,
									AddEventActivity.class);
							intent.putExtra("EVENT_ID", map.get("id"));
							intent.putExtra("fromEvent", "editEvent");
							intent.putExtra("SelectedDate", "");
							intent.putExtra("AccessLevel", map.get("accessLevel"));
							// Shared flag telling the edit screen it was opened from the calendar.
							ConstantData.isFromCalendar = true;
							startActivity(intent);
						}
					});
					holder.lnrData.addView(view);
				}
			}
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		ConstantData.isFromShiftForMonth = true;
		// A displayMonth extra from the caller wins; without it, the month of CURRENTDATE is used.
		ConstantData.month = getIntent().getIntExtra("displayMonth", Integer.parseInt(selectedMonth));
		
		if (ConstantData.isFromDelete)
			ConstantData.isFromDelete = false;
		else
			ConstantData.isFromAddShift = true;
		finish();
	}
}
