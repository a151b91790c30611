/*
 * Lets the user pick one of the device's visible calendars and hands the choice back through
 * ConstantData's static fields. onCreate fills data from the calendar provider, reads the caller's
 * current choice from the intent, and marks the matching row. Tapping a row writes its name and
 * id, sets isFromCalendar and closes. Done writes the held value without setting that flag, and
 * Cancel closes with nothing written.
 */
package com.Gardebex;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class CalendarSelectionActivity extends ListActivity {
	/**
	 * Scratch map used by getCalendarList; each row gets a fresh one, so the entries in data are
	 * not shared.
	 */
	private HashMap<String, String> calendars;
	private ArrayList<HashMap<String, String>> data;
	private EfficientAdapter adapter;
	private String value;
	private TextView txtDone, txtCancel;
	private String selectedCalName,selectedCalId, from,calId;
	/**
	 * Index of the highlighted row; it stays 0, the first row, when no name matches the caller's
	 * calendar.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_select);
		data = new ArrayList<HashMap<String, String>>();
		// The list and selectedCalName must both be in place before getCurrentPosition runs, as it
		// compares the two.
		getCalendarList();
		try{
			from = getIntent().getStringExtra("from");
			selectedCalName= getIntent().getStringExtra("selectedCalendarName");
			selectedCalId = getIntent().getStringExtra("selectedCalendarId");
			value = selectedCalName;
			calId = selectedCalId;
		}catch (Exception e) {
			e.printStackTrace();
			from = "";
			selectedCalName= "";
			selectedCalId = "";
		}
	
		getCurrentPosition();
		adapter = new EfficientAdapter(this);
		// With no calendars the adapter is never attached and only a toast shows.
		if (data != null && data.size() > 0) {
			setListAdapter(adapter);
		} else {
			Toast.makeText(
					this,"Calendar not synced with device, please go to settings and sync first",Toast.LENGTH_LONG)
					.show();
		}

		txtDone = (TextView) findViewById(R.id.txtDone);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtDone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// value and calId hold whatever the last row click set; before any click, the
				// calendar the caller had.
				ConstantData.calendarValue = value;
				ConstantData.calId = calId;
				finish();
			}
		});
		txtCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Draws one row per entry in data, reading each map by position, so getItem and getItemId
	 * carry no information.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		JSONArray array;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shift_alert_list_item,
						null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txtTime);
				holder.right = (ImageView) convertView
						.findViewById(R.id.right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every draw sets the background, so a recycled row never keeps the highlight of the
			// row it showed before.
			if(position==currentPosition)
				holder.txtName.setBackgroundResource(R.drawable.title_box_blue);
			else
				holder.txtName.setBackgroundResource(R.drawable.title_box);
			
			if (data.get(position).get("name") != null
					&& data.get(position).get("name").length() > 0) {
				holder.txtName.setText(data.get(position).get("name"));
			} else {
				holder.txtName.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				// The tapped name and id go into ConstantData at once, along with isFromCalendar,
				// so the caller can tell a row pick from a Done press.
				public void onClick(View v) {
				currentPosition = position;
				adapter.notifyDataSetChanged();
					value = data.get(position).get("name");
					calId = data.get(position).get("calId");
					ConstantData.calendarValue = value;
					ConstantData.calId = calId;
					ConstantData.isFromCalendar = true;
					finish();
								}
			});
			return convertView;
		}

		class ViewHolder {
			TextView txtName;
			ImageView right;
		}
	}
	private void getCurrentPosition(){
	    
		for(int i = 0;i<data.size();i++){
			// Names are matched without regard to case; if several calendars share the name, the
			// last one wins.
			if(data.get(i).get("name")!= null && data.get(i).get("name").equalsIgnoreCase(selectedCalName)){
				currentPosition = i;
			}
		}
	
	}
	
	
	private void getCalendarList() {
		
		ContentResolver cr = this.getContentResolver();
		// Fetch all visible calendars synced with the device.
		final String[] EVENT_PROJECTION = new String[] {
				CalendarContract.Calendars._ID, // 0
				CalendarContract.Calendars.NAME,
				// 1
				CalendarContract.Calendars.ACCOUNT_NAME,
				

				CalendarContract.Calendars.ACCOUNT_TYPE
		// 3

		};

		// Only visible calendars are returned, ordered by _ID ascending, so rows appear in id
		// order.
		Cursor calCursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
				EVENT_PROJECTION,
				CalendarContract.Calendars.VISIBLE + " = 1", null,
				CalendarContract.Calendars._ID + " ASC");
		if (calCursor.moveToFirst()) {

			do {
				calendars = new HashMap<String, String>();
				// Only columns 0 and 1 are read; the id is stored as its decimal string under
				// calId.
				long id = calCursor.getLong(0);

				String displayName = calCursor.getString(1);
				System.out.println("Calendar Name:" + displayName);
				System.out.println("Calendar Id:" + id);
				calendars.put("name", displayName);
				calendars.put("calId", String.valueOf(id));
				data.add(calendars);
			} while (calCursor.moveToNext());

		}
		calCursor.close();

	}

}
