/*
 * Shows a list of contacts fetched from a server for the device's position and lets the user call,
 * open or email them. onCreate registers one listener on the passive, GPS and network providers.
 * It then posts the current coordinates to ServerUrls.CONTACTLIST through
 * RequestTaskWithMultiPart, with this activity as delegate. The callbacks dismiss the shared
 * ConstantData.pDialog; on a reply, PropertyParsing turns the contacts array into maps that feed
 * the list. Leaving by Cancel or Back sets ConstantData.isFromAddShift before finishing.
 */
package com.Gardebex;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Gardebex.requests.PropertyParsing;
import com.Gardebex.requests.RequestTaskWithMultiPart;
import com.Gardebex.requests.RequestTaskWithMultiPartDelegate;
import com.Gardebex.requests.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends ListActivity implements RequestTaskWithMultiPartDelegate{
	private PropertyParsing propertyParsing;
	private TextView txtCancel;
	private EfficientAdapter adapter;
	private ArrayList<HashMap<String, String>> data;
	private String[] postParam;
	private String url;
	/**
	 * The coordinates are static strings, so a fix from an earlier visit to this screen is reused
	 * before any last-known location is looked up.
	 */
	public static String longi;
	private static String lat;
	private  JSONArray validator;
    public LocationManager mlocManager;
    public LocationListner mListner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ConstantData.isFromAddShift = true;
				finish();
				}
		});
		 adapter = new EfficientAdapter(this);
	     propertyParsing = new PropertyParsing(this);
	     // Listeners are registered before the request, but fixes are delivered on the main thread
	     // after onCreate returns. The first request therefore uses cached or last-known values,
	     // or 0.
	     getLatitudeAndLongitude();
	     fetchData();
	}
	private void getLatitudeAndLongitude(){
		try {
			 mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			 mListner = new LocationListner();
			 // Called from the main thread, runOnUiThread runs the block at once, so the listener
			 // is in place before fetchData.
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						 // Each provider is tried on its own, so a missing provider or a denied
						 // permission for one does not block the others; 0 ms and 0 m ask for
						 // every update.
						 try {
							 mlocManager.requestLocationUpdates( LocationManager.PASSIVE_PROVIDER, 0, 0, mListner);
						 } catch (Throwable e) {
							 e.printStackTrace();
						 }
						 try {
							 mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mListner);
						 } catch (Throwable e) {
							 e.printStackTrace();
						 }
						 try {
							 mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mListner);
						 } catch (Throwable e) {
							 e.printStackTrace();
						 }
					
				}
			});
		 
		}catch(Throwable e2){
			e2.printStackTrace();
		}
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen is gone, so its listener stops getting updates.
		mlocManager.removeUpdates(mListner);
	}
	
	  /**
	   * Returns the cached latitude if the listener has set one. Otherwise it returns the last
	   * known fix from GPS, then network, then passive, and "0" when none has a fix. A fix of 51.5
	   * comes back as "51.5".
	   */
	  public String getLatitude(){
			String strlatitude="0";
			if(lat!=null){
				strlatitude = lat;
			}else{
				try {
				Location loc= mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if(loc==null){
					loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(loc==null){
						 loc= mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					}
					if(loc!=null)
						strlatitude= ""+loc.getLatitude();
				}else{
					strlatitude=""+loc.getLatitude();
				}
				} catch (SecurityException e) {
					// Without the location permission the position stays "0".
				}
			} 
			return strlatitude;
		}
	  
	  /**
	   * Follows the same order as getLatitude, for the longitude.
	   */
	  public String getLongitude(){
			String strlongitude="0";
			if(longi!=null){
				strlongitude = longi;
			}else{
				try {
				Location loc= mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if(loc==null){
					loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(loc==null){
						 loc= mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					}
					if(loc!=null)
						strlongitude= ""+loc.getLongitude();
				}else{
					strlongitude=""+loc.getLongitude();
				}
				} catch (SecurityException e) {
					// Without the location permission the position stays "0".
				}
				
			} 
			return strlongitude;
			
		}
	  public void setLatitude(String latitide){
			lat = latitide;
		}
		public  void setLongitude(String longitude){
			longi = longitude;
		}
	  
	  private void fetchData() {
			String[] strArray = getPostParam();

			// The delegate is set before execute so the reply reaches the callbacks below.
			RequestTaskWithMultiPart requestTask = new RequestTaskWithMultiPart(
					this);
			requestTask.delegate = this;
			requestTask.execute(strArray);
		}
		private String[] getPostParam() {
			// The URL sits at index 0, then name and value pairs follow: lat at 1 and 2, lon at 3
			// and 4, app_id at 5 and 6.
			postParam = new String[7];
			url = String.format(ServerUrls.CONTACTLIST);
			System.out.println("LATITUDE" + getLatitude());
			System.out.println("LONGITUDE" + getLongitude());
			postParam[0] = url;
			postParam[1] = "lat";
			postParam[2] = getLatitude();
			postParam[3] = "lon";
			postParam[4] = getLongitude();
			postParam[5] = "app_id";
			postParam[6] = "YOUR_APP_ID";
		
			return postParam;
		}

		/**
		 * Each fix overwrites the static coordinates, so later calls to getLatitude and
		 * getLongitude return it instead of a last-known location.
		 */
		class LocationListner implements LocationListener {
			public void onLocationChanged(Location location) {
			    setLatitude(""+location.getLatitude());
			    setLongitude(""+location.getLongitude());
	        }

	        public void onProviderDisabled(String provider) {}

	        public void onProviderEnabled(String provider) {}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {}
		}
	@Override
	public void backgroundMultiPartActivityResponse(String response) {
		// The shared progress dialog is dismissed and cleared on every outcome, including a null
		// response.
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
			
				// A reply without a contacts array throws here and data keeps its old value. That
				// value is null on the first reply, which leads to the No Contacts Found toast.
				validator = obj.getJSONArray("contacts");
				data = propertyParsing.parseData(validator);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is attached only when rows are present, as getCount reads data.size()
			// and data may still be null.
			if (data != null && data.size() > 0) {
				setListAdapter(adapter);
			}else{
				Toast.makeText(this, "No Contacts Found", Toast.LENGTH_LONG).show();
			}
		}

		
		
	}

	@Override
	public void timeOut() {
		// Timeouts and error codes only dismiss the dialog; the list stays empty and no message is
		// shown.
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
		
	}
	@Override
	public void codeError(int code) {
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ConstantData.isFromAddShift = true;
		finish();
	}
	/**
	 * Draws one row per parsed contact. Every map needs non-null contact_name, contact_number,
	 * email and website values, since each is trimmed before its view is shown or hidden.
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
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.contact_items, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtNumber  = (TextView) convertView
						.findViewById(R.id.txtNumber);
				holder.txtEmail  = (TextView) convertView
						.findViewById(R.id.txtEmail);
				holder.txtWebsite  = (TextView) convertView
						.findViewById(R.id.txtWebsite);
				holder.txtCountry  = (TextView) convertView
						.findViewById(R.id.txtCountry);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A field whose value is blank after trimming is hidden. A shown field is set visible
			// again in case the recycled row had hidden it.
			if(data.get(position).get("contact_name").trim().length()>0){
				holder.txtName.setVisibility(View.VISIBLE);
				holder.txtName.setText(data.get(position).get("contact_name"));
			}else{
				holder.txtName.setVisibility(View.GONE);
			}
			
			if(data.get(position).get("contact_number").trim().length()>0){
				holder.txtNumber.setVisibility(View.VISIBLE);
				holder.txtNumber.setText(data.get(position).get("contact_number"));
			}else{
				holder.txtNumber.setVisibility(View.GONE);
			}
			
			if(data.get(position).get("email").trim().length()>0){
				holder.txtEmail.setVisibility(View.VISIBLE);
				holder.txtEmail.setText(data.get(position).get("email"));
			}else{
				holder.txtEmail.setVisibility(View.GONE);
			}
			
			if(data.get(position).get("website").trim().length()>0){
				holder.txtWebsite.setVisibility(View.VISIBLE);
				holder.txtWebsite.setText(data.get(position).get("website"));
				
			}else{
				holder.txtWebsite.setVisibility(View.GONE);
			}
			
			// Listeners are set anew on each draw and capture this position, so a recycled row
			// acts on the contact it now shows.
			holder.txtNumber.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new Builder(ContactsActivity.this);
					AlertDialog alertDialog = builder.create();
					alertDialog.setTitle("Confirmation");
					alertDialog.setMessage("Would you like to call this number?");
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"Call", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									// ACTION_CALL places the call straight away instead of opening
									// the dialer, and needs the call-phone permission.
									Intent callIntent = new Intent(
											Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:"
											+ data.get(position).get("contact_number")));
									startActivity(callIntent);
									
								}
							});
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							"Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alertDialog.show();
				}
			});
			
			holder.txtWebsite.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsActivity.this,WebViewActivity.class);
					// WebViewActivity gets the website string unchanged as the URL extra.
					intent.putExtra("URL", data.get(position).get("website"));
					startActivity(intent);
				}
			});
			
			holder.txtEmail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// EXTRA_EMAIL takes an array of addresses; here it holds the one address, and
					// the chooser lets the user pick a mail app.
					intent.putExtra(Intent.EXTRA_EMAIL,
							new String[]{data.get(position).get("email")});
					startActivity(Intent.createChooser(intent, "Send email..."));
				}
			});
			
			return convertView;

		}
		class ViewHolder {
			TextView txtName;
			TextView txtNumber;
			TextView txtEmail;
			TextView txtWebsite;
			TextView txtCountry;
		}
	}
}
