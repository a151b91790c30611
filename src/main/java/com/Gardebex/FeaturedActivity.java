/*
 * Shows a list of featured articles fetched from the server for the device's position, and opens
 * one in FeaturedDetailActivity when tapped. onCreate registers a location listener on the
 * passive, GPS and network providers, then builds the POST parameters from getLatitude and
 * getLongitude and runs a RequestTaskWithMultiPart with this activity as its delegate. The
 * listener's fixes land in static fields, so a later visit to this screen can reuse the last fix.
 * The response callback parses the articles array into data, which EfficientAdapter reads
 * directly, and each delegate callback dismisses and clears the shared progress dialog in
 * ConstantData.
 */
package com.Gardebex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Gardebex.ScalingUtilities.ScalingLogic;
import com.Gardebex.requests.PropertyParsing;
import com.Gardebex.requests.RequestTaskWithMultiPart;
import com.Gardebex.requests.RequestTaskWithMultiPartDelegate;
import com.Gardebex.requests.ServerUrls;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedActivity extends ListActivity implements RequestTaskWithMultiPartDelegate{
	private EfficientAdapter adapter;
	private ArrayList<HashMap<String, String>> data;
	private String url;
	private String[] postParam;
	private PropertyParsing propertyParsing;
	private JSONArray validator;
	private AQuery aQuery;
	
	private TextView txtCancel;
	/**
	 * DESIREDHEIGHT stays fixed, while DESIREDWIDTH is replaced in onCreate by a third of the
	 * screen width.
	 */
	private int DESIREDHEIGHT= 100;
	private int DESIREDWIDTH=100;
	int width;
	//For LocationManager Class 
	public LocationManager mlocManager;
	public LocationListner mListner;
	/**
	 * Static, so the last fix outlives this activity; the listener writes both fields through the
	 * setters, and the getters read them.
	 */
	private static String lat = null;
	public static String longi = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.featured);
		
		width = getDeviceWidth();
		// For example, a screen 720 px wide gives a target width of 240.
		DESIREDWIDTH=width/3;
		
		txtCancel=(TextView) findViewById(R.id.txtCancel);
		
		txtCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Sets the same ConstantData flag as a back press before closing.
				ConstantData.isFromAddShift=true;
				finish();
			}
		});
		
		propertyParsing = new PropertyParsing(this);
		adapter = new EfficientAdapter(this);
		aQuery = new AQuery(this);
		
		// Registration comes first, but fetchData runs in the same onCreate pass, before any
		// update can be delivered on the main thread, so the first request uses stored or
		// last-known coordinates.
		getLatitudeAndLongitude();
		fetchData();
	}
	
	private int getDeviceWidth()
	{
		int deviceWidth;
		Display display1 = getWindowManager().getDefaultDisplay();
		deviceWidth = display1.getWidth();
		return deviceWidth;
	}
	
	private void getLatitudeAndLongitude() {
		try {
			mlocManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);;
			mListner = new LocationListner();
			// onCreate already runs on the UI thread, so this Runnable runs at once.
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Each provider has its own try so that one missing or refused provider
						// does not stop registration on the others; a minimum time and distance of
						// 0 ask for every update.
						try {
							mlocManager.requestLocationUpdates(mlocManager.PASSIVE_PROVIDER,0,0,mListner);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						try {
							mlocManager.requestLocationUpdates(mlocManager.GPS_PROVIDER,0,0,mListner);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						try {
							mlocManager.requestLocationUpdates(mlocManager.NETWORK_PROVIDER,0,0,mListner);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The screen is gone, so its listener stops getting updates.
		mlocManager.removeUpdates(mListner);
	}
	
	// Uses the last reported latitude, else the last known one from gps, network or passive; "0" if none
	public String getLatitude()
	{
		String str_lat = "";
		if(lat != null)
			{
			str_lat=lat;
			}
		else
		{
			try {
			Location loc= mlocManager.getLastKnownLocation(mlocManager.GPS_PROVIDER);
			if(loc != null)
			{
				str_lat=""+loc.getLatitude();
			}
			else
			{
				loc=mlocManager.getLastKnownLocation(mlocManager.NETWORK_PROVIDER);
				if(loc == null)
				{
					loc = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if(loc!=null)
				
					str_lat=""+loc.getLatitude();
				else
					str_lat = "0";
			}
			} catch (SecurityException e) {
				// Without the location permission there is no last known location.
				str_lat = "0";
			}
		}
		
			return str_lat;
	}
	
	/**
	 * Mirrors getLatitude: the stored longitude, else the last known from GPS, network, then
	 * passive, else "0".
	 */
	public String getLongitude()
	{
		String str_lon="";
		if(longi != null)
		{
			str_lon = longi;
		}
		else
		{
			try {
			Location loc= mlocManager.getLastKnownLocation(mlocManager.GPS_PROVIDER);
			if(loc == null)
			{				
				loc = mlocManager.getLastKnownLocation(mlocManager.NETWORK_PROVIDER);
				if(loc == null)
				{
					loc = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if(loc != null)
				str_lon = "" +loc.getLongitude();
				else
					str_lon = "0";
			}	
		else
			{
				str_lon = "" +loc.getLongitude();	
			}
			} catch (SecurityException e) {
				// Without the location permission there is no last known location.
				str_lon = "0";
			}
		}
		return str_lon;
	}
	
	public void setLatitude(String latitide) {
		// An instance setter writing a static field, so the value is shared by every instance of
		// this activity.
		this.lat = latitide;
	}

	public void setLongitude(String longitude) {
		this.longi = longitude;
	}
	
	/**
	 * Every fix overwrites both stored coordinates; the provider and status callbacks do nothing.
	 */
	class LocationListner implements LocationListener{  
        public void onLocationChanged(Location location) {
        	setLatitude(""+location.getLatitude());
        	setLongitude(""+location.getLongitude());
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
	};  
	
	private void fetchData() {
		String[] str = getPostParam();
		System.out.println("PARAMS:::"+getPostParam());
		RequestTaskWithMultiPart requestTask = new RequestTaskWithMultiPart(this);
		requestTask.delegate = this;
		requestTask.execute(str);
	}

	private String[] getPostParam() {
		// Slot 0 holds the URL and the remaining six hold three name/value pairs: lat, lon and
		// app_id.
		postParam = new String[7];

		url = String.format(ServerUrls.FEATUREDARTICLES);

		postParam[0] = url; 
		postParam[1] ="lat";
		postParam[2] = getLatitude();
		postParam[3] = "lon";
		postParam[4] = getLongitude();
		postParam[5] = "app_id";
		postParam[6] = "YOUR_APP_ID";
		return postParam;
	}
	
	@Override
	public void backgroundMultiPartActivityResponse(String results) {
		
		// Dismissed and cleared on every outcome; timeOut and codeError do the same.
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
		System.out.println("RESPONSE::"+results);
		// A null response shows nothing, not even the toast.
		if(results!=null)
		{
			try {
				
				// Expects an object holding an "articles" array; on a JSONException, data keeps
				// its earlier value, which is null the first time, so the toast below shows.
				validator = new JSONObject(results).getJSONArray("articles");
				data = propertyParsing.parseData(validator);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (data != null && data.size() > 0) {
				// The adapter is attached only when rows exist, since getCount reads data.size().
				setListAdapter(adapter);
			} 
			else
			{
				Toast.makeText(this, "No Record Found", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void timeOut() {
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
	}

	@Override
	public void codeError(int stausCode) {
		ConstantData.pDialog.dismiss();
		ConstantData.pDialog = null;
	}

	/*Create List Class*/
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		JSONArray array;
		private Bitmap imageBitmap = null;
		
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Rows are read straight from the activity's data list; getItem and getItemId return
			// null and 0, and taps are handled by listeners set in getView.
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
			// New rows are inflated and their child views looked up once, then kept in the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.featured_item, null);
				holder = new ViewHolder();
				
				holder.txtTitle=(TextView)convertView.findViewById(R.id.txtTitle);
				holder.txtAuthorName=(TextView)convertView.findViewById(R.id.txtAuthorName);
				holder.txtDescription=(TextView)convertView.findViewById(R.id.txtDescription);
				holder.imgArticle=(ImageView)convertView.findViewById(R.id.imgArticle);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.txtTitle.setText(data.get(position).get("article_title"));
			holder.txtAuthorName.setText(data.get(position).get("author_name"));
			// Removes anchor markup as plain substrings, for example `<a href="x"></a>` becomes
			// `"x"` once "<a href=" and "></a>" are gone.
			String description = data.get(position).get("article_text")
					.replaceAll("<a href=", "").replaceAll("> </a>", "")
					.replaceAll("></a>", "");
			holder.txtDescription.setText(description.trim());
			
			// Visibility is set on both branches because a recycled row may still be hidden or
			// shown from its previous article.
			if(data.get(position).get("image").trim().length()>0)
			{
				holder.imgArticle.setVisibility(View.VISIBLE);
				// AQuery loads the thumbnail asynchronously with memory and file caching turned
				// on.
				aQuery.id(holder.imgArticle).image(ServerUrls.THUMBPATH
						+ data.get(position).get("image"), true, true);
			}
			else
			{
				holder.imgArticle.setVisibility(View.GONE);
			}
			
			
			// The listener is set again on each bind so that the captured position matches the row
			// now shown; the extra keys are the ones FeaturedDetailActivity reads.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FeaturedActivity.this,FeaturedDetailActivity.class);
					i.putExtra("title",data.get(position).get("article_title"));
					i.putExtra("author",data.get(position).get("author_name"));
					i.putExtra("country",data.get(position).get("country"));
					i.putExtra("image",data.get(position).get("image"));
					i.putExtra("desc",data.get(position).get("article_text"));
					i.putExtra("modified",data.get(position).get("modified"));
					startActivity(i);
				}
			});
			
			// The description text gets its own listener, which opens the same screen with the
			// same extras.
			holder.txtDescription.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FeaturedActivity.this,FeaturedDetailActivity.class);
					i.putExtra("title",data.get(position).get("article_title"));
					i.putExtra("author",data.get(position).get("author_name"));
					i.putExtra("country",data.get(position).get("country"));
					i.putExtra("image",data.get(position).get("image"));
					i.putExtra("desc",data.get(position).get("article_text"));
					i.putExtra("modified",data.get(position).get("modified"));
					startActivity(i);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView txtTitle,txtAuthorName;
			TextView txtDescription;
			ImageView imgArticle;
			
		}
	}
	
	/**
	 * Scales only when the bitmap is wider than DESIREDWIDTH or taller than 150, fitting it into
	 * DESIREDWIDTH by DESIREDHEIGHT; with a target width of 240, a 300x100 bitmap is scaled while
	 * a 200x140 one is returned as is.
	 */
	private Bitmap setAspectRatio(Bitmap imageBitmap)
	   {
	       Bitmap unscaledBitmap = imageBitmap;
	       
	       if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= 150)) {
	       	
	           // Scale image
	           imageBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingLogic.FIT);
	       }

	       return imageBitmap;
	   
	   }
	
	/**
	 * Sets the same ConstantData flag as the Cancel button.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		ConstantData.isFromAddShift=true;
		finish();
	}
}
