/*
 * Lists the device-calendar events that fall on one day, as one page of a pager. The constructor
 * packs the day, a count and a current date into the arguments, and onCreateView unpacks them,
 * builds the view and wires the arrows to the pager shared through EventDetailDayActivity. Each
 * onResume queries the calendar provider's instances for that day from 00:00:00 to 23:59:59. It
 * turns every row into a map of strings in data, then sets a one-row adapter that lists every
 * entry whose date range covers dayValue. Tapping an entry opens AddEventActivity to edit it.
 * dayValue must be yyyy-MM-dd text, because onResume splits it on '-' and isDateBetween parses it
 * with that pattern.
 */
package com.Gardebex;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class EventDetailDayFragment extends Fragment {
	private ListView 					lstEvent;
	private ImageView					btnNext;
	private ImageView					btnPrevious;
	private EfficientAdapter			adapter;
	private GardeBexDataProvider 		dataProvider;
	/**
	 * Built fresh for each cursor row in onResume and then appended to data, so after the loop it
	 * holds only the last row.
	 */
	private HashMap<String, String>		eventsDataFromNative;
	/**
	 * Rows for the shown day, keyed id, title, startDate, endDate (yyyy-MM-dd), startTime, endTime
	 * (hh:mm AM/PM), notes, location and accessLevel; emptied and refilled on every onResume and
	 * read by the adapter's getView.
	 */
	private ArrayList<HashMap<String, String>>data;
	/**
	 * Filled by the calculate methods; getView reads data rather than this list.
	 */
	private ArrayList<HashMap<String, String>>dataToDisplay;
	/**
	 * Scratch map: calculateDayEvents overwrites keys in the one instance, while the other
	 * calculate methods replace it with a new map for each entry.
	 */
	private HashMap<String, String>		data1;
	private String 				selectedMonth;
	private String 				selectedDay;
	private String 				from;
	private String 				selectedYear;
	private String[] 			days;
	private String[] 			monthDays;
	private String 					currentDay;
	private TextView 					txtTitle;
	private String dayValue;
	private String daysCount;
	private String currentDate;

	// The system recreates the fragment with this constructor; the values come back from the arguments.
	public EventDetailDayFragment()
	{
	}
	
	/**
	 * mContext is not kept; the array order dayValue, daysCount, currentDate is the order
	 * onCreateView reads back at indexes 0, 1 and 2.
	 */
	public EventDetailDayFragment(Context mContext,String dayValue,String daysCount,String currentDate)
	{
		Bundle args=new Bundle();
		args.putStringArray("day", new String[]{dayValue,daysCount,currentDate});
		setArguments(args);
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Needs the arguments set by the three-string constructor; without them getArguments()
		// returns null and this line throws.
		String[] day=getArguments().getStringArray("day");
		dayValue=day[0];
		daysCount=day[1];
		currentDate=day[2];
		View view= inflater.inflate(R.layout.event_detail, container, false);
		
		// The lists are created here because onCreateView runs before onResume, which clears data
		// and adds to dataToDisplay.
		dataToDisplay = new ArrayList<HashMap<String, String>>();
	    dataProvider = new GardeBexDataProvider(getActivity());

	    data = new ArrayList<HashMap<String, String>>();
	    data1 = new HashMap<String, String>();

	    btnNext = (ImageView) view.findViewById(R.id.btnNext);
	    btnPrevious = (ImageView)view.findViewById(R.id.btnPrevious);
	    
	    btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventDetailDayActivity.viewPager.setCurrentItem(EventDetailDayActivity.viewPager.getCurrentItem()+1, true);
				
			}
		});
	   
	    btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventDetailDayActivity.viewPager.setCurrentItem(EventDetailDayActivity.viewPager.getCurrentItem()-1, true);
				
			}
		});
	   
		lstEvent = (ListView) view.findViewById(R.id.lstEvent);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		
		// The title is dayValue reformatted by ConstantData, not the raw yyyy-MM-dd text.
		txtTitle.setText(ConstantData.changeDateFormat(dayValue));
		
		return view;
	}
	
	/**
	 * This method copies title, start and end date of every event into the display list
	 */
	
	private void calculateEvents()
	{
	    	// A new map is made on each pass so the entries in dataToDisplay never share one
	    	// instance; only title, startDate and endDate are copied, and entries are appended
	    	// after what the list already holds.
	    	for(int index=0;index<data.size();index++){
    		data1 = new HashMap<String, String>();
    		data1.put("title",data.get(index).get("title"));
    		data1.put("startDate",data.get(index).get("startDate"));
    		data1.put("endDate",data.get(index).get("endDate"));
    		
    		dataToDisplay.add(data1);    		
    	}
	
	}
	/**
	 * This method fills the single day entry from the events and puts it in the display list
	 */
	private void calculateDayEvents() {
		// Each pass overwrites the same three keys in the one data1 map, so afterwards it holds
		// the last event's title and times; with events A then B it ends as B's. With empty data
		// it keeps whatever data1 already held.
		for(int i=0;i<data.size();i++){
			data1.put("title",data.get(i).get("title"));
			data1.put("startTime",data.get(i).get("startTime"));
			data1.put("endTime",data.get(i).get("endTime"));
		}
		if(dataToDisplay != null){
			// Clearing first means dataToDisplay always ends with exactly one element, the shared
			// data1 map.
			dataToDisplay.clear();
		}
		dataToDisplay.add(data1);
	}
	/**
	 * This method collects the events starting on the days of the week
	 */
	private void calculateWeekEvents()
	{
		
		// For each of the seven days, every event is scanned and kept when its startDate text
		// equals that day's string ignoring case, so results come grouped by day and then in data
		// order. Both texts must use the same format, and a row without startDate throws here.
		for(int daysIndex=0;daysIndex<days.length;daysIndex++)
	    {
	    	for(int index=0;index<data.size();index++){
	    		if(data.get(index).get("startDate").equalsIgnoreCase(days[daysIndex])){
		    		data1 = new HashMap<String, String>();
	            	data1.put("title",data.get(index).get("title"));
	            	data1.put("startTime",data.get(index).get("startTime"));
	            	data1.put("endTime",data.get(index).get("endTime"));
		    		
		    		dataToDisplay.add(data1);
	    		}
	    	}
	    	
	    }
	}
	/**
	 * This method calculates all events
	 */
	private void calculateAllEvents()
	{
	    	// Copies the same three keys as calculateEvents, one new map per event, appended after
	    	// the list's current contents.
	    	for(int index=0;index<data.size();index++){
	    		data1 = new HashMap<String, String>();
	    		data1.put("title",data.get(index).get("title"));
	    		data1.put("startDate",data.get(index).get("startDate"));
            	data1.put("endDate",data.get(index).get("endDate"));
	    		
	    		dataToDisplay.add(data1);
	    		
	    	}
	}
	/**
	 * This method collects the events starting on the days of the month
	 */
	private void calculateMonthEvents()
	{
		// Same day-by-day matching as calculateWeekEvents, but over monthDays, which must be
		// non-null before this runs.
		for(int daysIndex=0;daysIndex<monthDays.length;daysIndex++)
		{
	    	for(int index=0;index<data.size();index++){
	    		if(data.get(index).get("startDate").equalsIgnoreCase(monthDays[daysIndex])){
		    		data1 = new HashMap<String, String>();
	            	data1.put("title",data.get(index).get("title"));
	            	data1.put("startTime",data.get(index).get("startTime"));
	            	data1.put("endTime",data.get(index).get("endTime"));
		    		
		    		dataToDisplay.add(data1);	    		
	    		}
	    	}
	    	
	    }
    	
    }	
	/**
	 * This method fills days with the seven dates following the start of the given week
	 * @param enterWeek
	 * @param enterYear
	 */
	 void getStartEndOFWeek(int enterWeek,int enterYear) {
		   // clear() empties every field, so with only WEEK_OF_YEAR and YEAR set the calendar
		   // resolves to the first day of that week under the locale's first-day-of-week rule.
		   Calendar calendar = Calendar.getInstance();
		   calendar.clear();
		   calendar.set(Calendar.WEEK_OF_YEAR, enterWeek);
		   calendar.set(Calendar.YEAR, enterYear);
		   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		   Date startDate = calendar.getTime();
		   String startDateInStr = formatter.format(startDate);
		   // Prints the resolved week start to standard output only; it is not stored.
		   System.out.println("...date..."+startDateInStr);
		   days = new String[7];
			for (int j = 0; j < 7; j++) {
				// The day is advanced before each format, so days[0] is the day after the week
				// start and days[6] is seven days after it.
				calendar.add(Calendar.DATE, +1);
				// get the next date
				Date enddate = calendar.getTime();

				// Convert the date to String, and append to the series..
				days[j] = formatter.format(enddate);
				
			}
		
		}
	private void getDaysOfWeek(String selectedyear, String selectedMonth, String selectedDay) {
		Calendar c=null;
		SimpleDateFormat dateformat=null;
		dateformat=new SimpleDateFormat("yyyy-MM-dd");
		c=Calendar.getInstance();
		// The month argument is 1-based and is shifted to Calendar's 0-based months; all three
		// arguments must be numeric text, or parseInt throws.
		c.set(Calendar.YEAR, Integer.parseInt(selectedyear));
		c.set(Calendar.MONTH, Integer.parseInt(selectedMonth)-1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(selectedDay));
		int day =c.get(Calendar.DAY_OF_MONTH);
		int  weekNumber=c.get(Calendar.WEEK_OF_YEAR);
		
		days = new String[7];
		for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
			c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			String month=String.valueOf(c.get(Calendar.MONTH)+1);
			if(month.length()==1)
			{
				month="0"+month;
			}
			// get the dates corresponding to the days of week, in the resultant year, and month
			// Convert the date to String, and append to the series..
			days[dayOfWeek] = String.valueOf(c.get(Calendar.YEAR))+"-"+month+"-"+c.get(Calendar.DAY_OF_MONTH);
		}
	}
	
	/**
	 * monthNumber is 0-based; anything outside 0..11 returns 0 without touching a calendar. For
	 * example, 1 in a leap year returns 29.
	 */
	public static int getDaysInMonth(int monthNumber,int year) {
	    int days = 0;
	    if(monthNumber < 0 || monthNumber >= 12)
	        return days;
	    try
	    {
	        Calendar calendar = Calendar.getInstance();
	        // Pinning the day to 1 stops today's day of month from rolling the calendar into the
	        // next month (the 31st set into a 30-day month) before the maximum is read.
	        calendar.set(year,monthNumber, 1);
	        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    }
	    catch(Exception e)
	    {
	        // Any exception is printed and 0 is returned.
	        if(e != null)
	            e.printStackTrace();
	    }
	    return days;
	}
	
	private class EfficientAdapter extends BaseAdapter {
		private LinearLayout lnrData;
		private LayoutInflater mInflater;
		private JSONArray array;
		private Context context;
		public EfficientAdapter(Context context) {
			
			mInflater = LayoutInflater.from(context);
			this.context =context;
		}

		@Override
		public int getCount() {
			// There is always exactly one row; that row's LinearLayout holds the whole day's list,
			// so getItem and getItemId return placeholders.
			return 1;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// This is the view-holder pattern: an inflated row keeps its holder as its tag, so a
			// recycled convertView skips the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_detail_list_item, null);
				holder = new ViewHolder();
				holder.txtHeaderDate = (TextView) convertView.findViewById(R.id.txtHeaderDate);
				holder.lnrData = (LinearLayout) convertView.findViewById(R.id.lnrData);
				holder.txtNoRecord = (TextView) convertView.findViewById(R.id.txtNoResult);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is reset on every bind: the header is hidden, the "no result" text is shown
			// until an entry matches, and old children are removed so rebinding does not duplicate
			// entries.
			holder.txtHeaderDate.setVisibility(View.GONE);
			holder.txtNoRecord.setVisibility(View.VISIBLE);
			holder.lnrData.removeAllViews();
			
			for(int index=0;index<data.size();index++)
			{
				// An entry is shown when dayValue lies within its startDate to endDate range, ends
				// included.
				if(isDateBetween(dayValue,data.get(index).get("startDate"),data.get(index).get("endDate")))
				{
					holder.txtNoRecord.setVisibility(View.GONE);
					LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.event_detail_item, null);
					TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
					TextView txtStartTime = (TextView) view.findViewById(R.id.txtStartDate);
					TextView txtEndTime = (TextView) view.findViewById(R.id.txtEndDate);
					
					txtTitle.setText(data.get(index).get("title"));
					txtEndTime.setText(data.get(index).get("endTime"));
					txtStartTime.setText(data.get(index).get("startTime"));
					// The row's map is stored as the tag so the click listener can read that
					// entry's id and accessLevel from the clicked view.
					view.setTag(data.get(index));
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							HashMap<String, String> hashMap = (HashMap<String, String>) v.getTag();
							Intent intent = new Intent(getActivity(), AddEventActivity.class);
							intent.putExtra("EVENT_ID", hashMap.get("id"));
							// The editor is opened in edit mode for EVENT_ID with an empty
							// SelectedDate, and ConstantData.isFromCalendar is set just before it
							// starts.
							intent.putExtra("fromEvent", "editEvent");
							intent.putExtra("SelectedDate", "");
							intent.putExtra("AccessLevel", hashMap.get("accessLevel"));
							ConstantData.isFromCalendar=true;
							EventDetailDayFragment.this.startActivity(intent);
						}
					});
					holder.lnrData.addView(view);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView txtHeaderDate;
			LinearLayout lnrData;
			TextView txtNoRecord;
		}

	}
	/**
	 * after and before are strict, so the equals checks add the two end days. With a start of the
	 * 3rd and an end of the 5th, the 3rd and the 5th match by text and the 4th matches by
	 * comparison; all three strings are parsed to midnight of their day.
	 */
	private boolean isDateBetween(String current,String date1,String date2)
	{
		
		  	Date before = convertStringToDate(date1);
		  	Date now = convertStringToDate(date2);
		  	Date currentDate = convertStringToDate(current);
		  	
		  	return (current.equals(date1) || current.equals(date2) || (currentDate.after(before) && currentDate.before(now) ));
		 
	}
	/**
	 * If parsing fails, including on null, the exception is printed and the current time is
	 * returned in place of a parsed day.
	 */
	private Date convertStringToDate( String date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date convertedDate = new Date();
		try{
			convertedDate = dateFormat.parse(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Prints every converted date to standard output.
		System.out.println(convertedDate);
		
		return convertedDate;
	}
	
		@Override
		public void onResume() {
			super.onResume();
			adapter = new EfficientAdapter(getActivity());
			if(data!=null && data.size()>0)
			{
				// data is emptied so the rows from an earlier resume are not added twice.
				data.clear();
			}
			adapter = new EfficientAdapter(getActivity());
			try {
				String[] mainDate=dayValue.split("-");
				int year=Integer.parseInt(mainDate[0]);
				int month=Integer.parseInt(mainDate[1]);
				int day=Integer.parseInt(mainDate[2]);
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month-1,day,0,0,0);
				long start = calendar.getTimeInMillis();
				SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.set(year, month-1, day,23,59,59);
				// The instances/when path takes begin and end millis as two appended segments; the
				// provider returns each event occurrence that overlaps that window, so repeating
				// events yield one row per occurrence.
				Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
				ContentUris.appendId(builder, start);
				ContentUris.appendId(builder, calendarEnd.getTimeInMillis());
				// The indexes read below follow this order: 0 event_id, 1 title, 2 description, 5
				// eventLocation, 6 accessLevel, 7 allDay, 8 begin, 9 end.
				String[] projection = new String[] { "event_id", "title", "description","dtstart","dtend","eventLocation","accessLevel","allDay","begin","end"};
				String sortOrder = "startDay ASC, startMinute ASC";
				Cursor managedCursor = getActivity().getContentResolver().query(builder.build(), 
						projection, null, null, sortOrder);
				
				// The loop runs getCount() times with one moveToNext at the end of each pass, so
				// each row is read once; CNames only fixes the count.
				managedCursor.moveToFirst(); 
				String eventTitle,eventStartDate,eventEndDate,eventDescription,eventLocation,eventAccess;
				String eventId;
				String[] CNames = new String[managedCursor.getCount()];
				 
			    for(int i = 0; i < CNames.length; i++){
		    	 eventsDataFromNative = new HashMap<String, String>();
			      eventId = managedCursor.getString(0);
			      eventTitle = managedCursor.getString(1);
			      eventStartDate = managedCursor.getString(8);
			      String allDay=managedCursor.getString(7);
			      String begin=managedCursor.getString(8);
			      String end=managedCursor.getString(9);
			      // The dates are the instance's begin and end, so each occurrence of a repeating
			      // event is shown on its own day. For all-day rows (allDay not "0"), or with no
			      // end, the end is taken to be the start, so the event counts as a single day.
			      if(managedCursor.getString(9) != null)
			      {
			    	  if(allDay.equalsIgnoreCase("0"))
			    	  {
			    		  eventEndDate = managedCursor.getString(9);
			    	  }
			    	  else
			    	  {
			    		  eventEndDate = eventStartDate;
			    	  }
			      }
			      else {
			    	  eventEndDate = eventStartDate;
				      
				    }
			      eventDescription = managedCursor.getString(2);
			      
			      eventLocation = managedCursor.getString(5);
			      eventAccess=managedCursor.getString(6);
			      
			      
			      // begin and end are epoch millis as text, and a nonzero allDay makes the
			      // conversion use UTC.
			      String startDateDb = convertMilliToDate(Long.parseLong(eventStartDate), !allDay.equals("0"));
			      String endDateDb = convertMilliToDate(Long.parseLong(eventEndDate), !allDay.equals("0"));
			      
			      // Each converted string has the form yyyy-MM-dd, HH:mm, so the part before the
			      // comma is the date and the part after is the time.
			      String[] startDateArrSplit = startDateDb.split(",");
			      String[] endDateArrSplit = endDateDb.split(",");
			      
			      /*	Start date	*/
			      String[] startSplit = startDateArrSplit[0].split("-");
			      String[] endSplit = endDateArrSplit[0].split("-");
			      
			   String   startDate=startDateArrSplit[0];
			    
			    String  endDate=endDateArrSplit[0];

			      /*	Start Time	*/
			      Pattern splitter = Pattern.compile("[:\\s]");
			      // The time text " 14:05" is trimmed and split on the colon to give "14" and
			      // "05", and doTimeFormat(14, 5) then returns "02:05 PM".
			      String[] startTimeArrSplit = splitter.split(startDateArrSplit[1].trim());
			      String[] endTimeArrSplit = splitter.split(endDateArrSplit[1].trim());
			      
			    
			      
			      String startTime = doTimeFormat(Integer.parseInt(startTimeArrSplit[0].trim()), Integer.parseInt(startTimeArrSplit[1].trim()));
			      String endTime = doTimeFormat(Integer.parseInt(endTimeArrSplit[0].trim()), Integer.parseInt(endTimeArrSplit[1].trim()));
			      
			      eventsDataFromNative.put("id", eventId);
			      eventsDataFromNative.put("title", eventTitle);
			      eventsDataFromNative.put("startDate", startDate);
			      eventsDataFromNative.put("endDate", endDate);
			      eventsDataFromNative.put("startTime", startTime);
			      eventsDataFromNative.put("endTime", endTime);
			      eventsDataFromNative.put("notes", eventDescription);
			      eventsDataFromNative.put("location", eventLocation);
			      eventsDataFromNative.put("accessLevel", eventAccess);
			      
			      data.add(eventsDataFromNative);
			      

			      // begin and end are logged here as well.
			      Calendar calendars = Calendar.getInstance();
			      calendars.setTimeInMillis(Long.parseLong(begin));
			      DateFormat formatters = new SimpleDateFormat("MM/dd/yyyy");
			      Log.i("my Activity", "Date: " + formatters.format(calendars.getTime()));;

			      
			      Calendar calendarsEnd = Calendar.getInstance();
			      calendarsEnd.setTimeInMillis(Long.parseLong(end));
			      DateFormat formattersEnd = new SimpleDateFormat("MM/dd/yyyy");
			      Log.i("my Activity", "Date END: " + formattersEnd.format(calendarsEnd.getTime()));;

			      managedCursor.moveToNext();
			    }
				managedCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(data != null)
			{
				calculateDayEvents();
			}
			// Setting the adapter makes the list call getView, which builds the day's entries from
			// data.
			lstEvent.setAdapter(adapter);
			
		}
		private String doTimeFormat(int hours,int mins){
			String timeSet="AM";
			// This converts a 24-hour hour into 12-hour form: 0 becomes 12 AM, 9 becomes 09 AM, 12
			// stays 12 PM and 13 becomes 01 PM.
			if (hours > 12) {
			    hours -= 12;
			    timeSet = "PM";
			} else if (hours == 0) {
				hours += 12;
			    timeSet = "AM";
			} else if (hours == 12)
			    timeSet = "PM";
			else
			    timeSet = "AM";

			String minutes = "";
			// Minutes below 10 get a leading zero, so 5 becomes 05.
			if (mins < 10)
			    minutes = "0" + mins;
			else
			    minutes = String.valueOf(mins);

			String hour="";
			if(hours<10)
			{
				hour="0"+hours;
			}else{
				hour=String.valueOf(hours);
			}
			String aTime = new StringBuilder().append(hour).append(':')
			        .append(minutes).append(" ").append(timeSet).toString();
			return aTime;
		}
		
		// All-day events are stored at midnight UTC, so their day is read in UTC.
		private String convertMilliToDate(long time, boolean allDay)
		{
			// onResume splits this output on the comma and then on the colon, so the ", "
			// separator and the HH:mm part must stay.
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
			if(allDay)
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The calendar only wraps the millis; the formatter's time zone decides which day and
			// time are printed.
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(time);
	        return formatter.format(calendar.getTime());
		}
		
	


	
}
