/*
 * Lets the user pick an alert offset from a fixed list and returns the choice through static
 * fields in ConstantData rather than an activity result. The "FROMADD" extra picks the list:
 * "addEvent" gives ten event options starting with "None", anything else gives nine shift options.
 * The row matching the "selectedTime" extra is highlighted. A row tap stores the row text, sets
 * isFromAlertAct and closes; Done stores the current value; Cancel stores nothing.
 */
package com.Gardebex;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShiftAlertActivity extends ListActivity {
	private EfficientAdapter adapter;
	private int mainPosition=0;
	private TextView txtHeader,txtDone,txtCancel;
	private String value,from,fromAdd,selectedShiftAlertTime,shiftTime;
	private ArrayList<String> data;
	/**
	 * Index of the highlighted row; it stays 0, the first row, when nothing matches.
	 */
	private int currentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shift_alert);
		txtHeader=(TextView) findViewById(R.id.txtAddShiftLabel);
		
		data = new ArrayList<String>();
		try {
			from = getIntent().getStringExtra("from");
			selectedShiftAlertTime = getIntent().getStringExtra("selectedTime");
			// value starts as the caller's selection, so Done without a tap hands back the same
			// alert.
			value = selectedShiftAlertTime;
			fromAdd = getIntent().getStringExtra("FROMADD");
			
		} catch (Exception e) {
			e.printStackTrace();
			from="";
		}
		
		if(fromAdd.equalsIgnoreCase("addEvent"))
		{
			txtHeader.setText("Alert Time");
			data.add("None");
			data.add("At time of event");
			data.add("5 minutes before");
			data.add("15 minutes before");
			data.add("30 minutes before");
			data.add("1 hour before");
			data.add("2 hours before");
			data.add("1 day before");
			data.add("2 days before");
			data.add("1 week before");
			
		}
		else
		{
			txtHeader.setText("Alarm Before Shift Time");
			
			data.add("At time");
			data.add("5 minutes before");
			data.add("10 minutes before");
			data.add("15 minutes before");
			data.add("20 minutes before");
			data.add("30 minutes before");
			data.add("1 hour before");
			data.add("2 hours before");
			data.add("3 hours before");
		}
		 
		if(from.equalsIgnoreCase("edit"))
		{
			getCurrentPosition();
		}
		
		// Takes the last entry equal to selectedTime ignoring case; for example "15 minutes
		// before" is index 3 in both lists.
		getCurrentPosition();	
		
		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);
		
		
		txtDone=(TextView) findViewById(R.id.txtDone);
		txtCancel=(TextView) findViewById(R.id.txtCancel);
		
		// Done writes value, the alert the caller had unless a row was tapped, without setting
		// isFromAlertAct, unlike a row tap.
		txtDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConstantData.alertValue=value;
				finish();
			}
		});
		
		txtCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getCurrentPosition() {

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).equalsIgnoreCase(
					selectedShiftAlertTime)) {
				currentPosition = i;
			}
		}
	}
	
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		JSONArray array;
		
		private Context context;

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

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shift_alert_list_item, null);
				holder = new ViewHolder();
				
				holder.txtTime=(TextView)convertView.findViewById(R.id.txtTime);
				holder.right=(ImageView)convertView.findViewById(R.id.right);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				// Both branches set a background because a recycled row keeps the one from its
				// earlier position.
				if (position == currentPosition) {
					holder.txtTime.setBackgroundResource(R.drawable.title_box_blue);
				} else {
					holder.txtTime.setBackgroundResource(R.drawable.title_box);
				}
			
			 holder.txtTime.setText(data.get(position));
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Updates the highlight and repaints before storing the choice and closing.
					currentPosition = position;
					adapter.notifyDataSetChanged();
					
					value=data.get(position);
					ConstantData.isFromAlertAct=true;
					ConstantData.alertValue=value;
					finish();
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			TextView txtTime;
			ImageView right;
		}
	}
}
