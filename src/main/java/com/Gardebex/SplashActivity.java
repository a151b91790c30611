/*
 * Runs the launch screen. It starts location updates and reads the OS level and device id, then
 * waits about two seconds on a background thread. If the stored ISFIRSTTIME flag is true it opens
 * CalendarView; otherwise it makes sure a visible device calendar with the app's name exists, gets
 * a GCM registration id, and posts location, OS version, token and device id to the add-customer
 * URL through RequestTaskWithMultiPart. When the reply has status SUCCESS, the flag is saved and
 * CalendarView opens, so later launches skip registration.
 */
package com.Gardebex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

import com.Gardebex.requests.PropertyParsing;
import com.Gardebex.requests.RequestTaskWithMultiPart;
import com.Gardebex.requests.RequestTaskWithMultiPartDelegate;
import com.Gardebex.requests.ServerUrls;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements
		RequestTaskWithMultiPartDelegate {

	private PropertyParsing propertyParsing;
	private boolean isFirstTime = false;
	private boolean value = false;
	/**
	 * Preference keys used by getRegistrationId and storeRegistrationId; the version is stored
	 * next to the id so that an id saved by an older build can be rejected.
	 */
	public static String SP_GCM_REGID = "gcmRegId";
	public static String SP_GCM_APP_VERSION = "gcmAppVersion";
	public static String SP_GCM_ERROR_DIALOG = "gcmErrorDialog";

	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private GoogleCloudMessaging gcm;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "GCMDemo";

	String regid;
	String regidToSend;
	private SharedPreferences sharedPreferences;

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Set only when a visible calendar with the app's name is found; while it is false,
	 * createCalendar runs.
	 */
	private boolean validationFlag = false;

	private String[] postParam;
	private String url, osVersion, deviceToken;
	private JSONObject validator;
	private ArrayList<HashMap<String, String>> data;

	private ArrayList<HashMap<String, String>> calendarData;
	private HashMap<String, String> calendars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// The list must exist before the welcome thread's getCalendarList appends to it.
		calendarData = new ArrayList<HashMap<String, String>>();
		propertyParsing = new PropertyParsing(SplashActivity.this);
		// Location updates start first so that the listener may have fed lat and longi before
		// getPostParam reads them.
		getLatitudeAndLongitude();
		getDetails();
		// code for splash screen
		Thread welcomeThread = new Thread() {

			// Milliseconds waited so far; 20 sleeps of 100 ms reach 2000 and end the loop.
			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();
					while (wait < 2000) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
				} finally {

					// The finally block runs even if sleep is interrupted, and it runs on this
					// background thread, so the calendar work and fetchData's blocking register
					// call stay off the UI thread.
					if (loadPreference() == true) {
						Intent intent = new Intent(SplashActivity.this,
								CalendarView.class);
						intent.putExtra("isFromSplash", true);
						startActivity(intent);
						SplashActivity.this.finish();
					} else {
						getCalendarList();
						// found calendar available or not
						for (int i = 0; i < calendarData.size(); i++) {
							// Putting the constant first keeps a calendar with a null name from
							// throwing.
							if ("Nurse Diary".equals(calendarData.get(i).get("name"))) {
								validationFlag = true;
							}
						}
						if (validationFlag == false) {
							createCalendar();
						}
						// fetch Data
						fetchData();
					}
				}
			}
		};
		welcomeThread.start();

	}

	/**
	 * @purpose get all device calendar list with unique ids
	 */
	private void getCalendarList() {

		// The projection order fixes the column indexes read below: 0 is the id and 1 is the name.
		String[] proj = new String[] { CalendarContract.Calendars._ID,
				CalendarContract.Calendars.NAME,
				CalendarContract.Calendars.ACCOUNT_NAME,
				CalendarContract.Calendars.ACCOUNT_TYPE, };

		Cursor calCursor = getContentResolver().query(
				CalendarContract.Calendars.CONTENT_URI, proj,
				CalendarContract.Calendars.VISIBLE + " = 1", null,
				CalendarContract.Calendars._ID + " ASC");
		// An empty result skips the loop and adds nothing.
		if (calCursor.moveToFirst()) {
			do {
				// A fresh map for each row keeps rows from sharing one map.
				calendars = new HashMap<String, String>();
				final long id = calCursor.getLong(0);
				final String displayName = calCursor.getString(1);
				System.out.println("Calendar Name:" + displayName);
				System.out.println("Calendar Id:" + id);
				calendars.put("name", displayName);
				calendars.put("calId", String.valueOf(id));
				calendarData.add(calendars);
			} while (calCursor.moveToNext());
		}
		calCursor.close();
	}

	/**
	 * @purpose insert a particular calendar
	 */
	private void createCalendar() {

		String accountName = "", accountType = "";
		AccountManager am = AccountManager.get(this); // "this" references the
														// current Context

		Account[] accounts = am.getAccounts();
		// Only the last account's name survives the loop; the type read here goes unused because
		// the insert uses the local account type.
		for (Account account : accounts) {
			accountType = account.type;
			accountName = account.name;
		}
		Uri calUri = CalendarContract.Calendars.CONTENT_URI;
		ContentValues cv = new ContentValues();
		cv.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
		cv.put(CalendarContract.Calendars.ACCOUNT_TYPE,
				CalendarContract.ACCOUNT_TYPE_LOCAL);
		cv.put(CalendarContract.Calendars.NAME, "Nurse Diary");
		cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Nurse Diary");
		cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
				CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, true);
		cv.put(CalendarContract.Calendars.VISIBLE, 1);
		cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

		// Calendars are inserted as a sync adapter, with account name and type repeated as query
		// parameters to match the values in cv.
		calUri = calUri.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
						"true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
						accountName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
						CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		getContentResolver().insert(calUri, cv);
	}

	private void getLatitudeAndLongitude() {

		try {
			mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mListner = new LocationListner();
			// Each provider is registered in its own try, so a missing or refused provider does
			// not stop the others; distance and time of 0 ask for every update the provider gives.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						mlocManager.requestLocationUpdates(
								android.location.LocationManager.PASSIVE_PROVIDER,
								0, 0, mListner);
					} catch (Throwable e) {
						e.printStackTrace();
					}

					try {
						mlocManager
								.requestLocationUpdates(
										android.location.LocationManager.GPS_PROVIDER,
										0, 0, mListner);
					} catch (Throwable e) {
						e.printStackTrace();
					}

					try {
						mlocManager
								.requestLocationUpdates(
										android.location.LocationManager.NETWORK_PROVIDER,
										0, 0, mListner);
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
		// The splash is gone, so its listener stops getting updates.
		mlocManager.removeUpdates(mListner);
	}

	// load preference
	private boolean loadPreference() {
		// Returns the ISFIRSTTIME flag, which defaults to false when it was never saved; it also
		// sets the sharedPreferences field that readSharedPreferences returns.
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SplashActivity.this);
		value = sharedPreferences.getBoolean("ISFIRSTTIME", false);
		return value;
	}

	// save preference
	private void savePreference() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SplashActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("ISFIRSTTIME", true);
		editor.commit();
	}

	/**
	 * Returns an empty string when no id is stored or when the stored version differs from the
	 * current one, e.g. stored 3 and current 4. The Integer.MIN_VALUE default makes a missing
	 * version count as a mismatch.
	 */
	private String getRegistrationId() {
		String registrationIdValue = readSharedPreferences().getString(
				SP_GCM_REGID, "");
		if (registrationIdValue.isEmpty()) {
			return "";
		} else {
			int registeredVersion = readSharedPreferences().getInt(
					SP_GCM_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				return "";
			}
		}
		return registrationIdValue;
	}

	public void enableGCM() {
		try {
			// A new registration starts only when Play Services is present and no usable id is
			// stored.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId();
				if (regid.isEmpty()) {
					registerInBackground();
				}
			} else {
				Log.i("GCM", "No valid Google Play Services APK found.");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/* Check the device to make sure it has the Google Play Services APK */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Both failure paths return false. A recoverable error shows the dialog only while the
		// flag is unset, and an unrecoverable one also closes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if (loadPreference() == false) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, this,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
			} else {
				Log.i("GCM", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// register blocks on the network, so it runs in doInBackground; the stored id and the
		// request then follow in that order.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
					}
					regid = gcm.register(SENDER_ID);

					// Persist the regID - no need to register again.
					storeRegistrationId(regid);
					String[] postParam = getPostParam();
					RequestTaskWithMultiPart requestTask = new RequestTaskWithMultiPart(
							SplashActivity.this);
					requestTask.delegate = SplashActivity.this;
					requestTask.execute(postParam);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		}.execute();

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regid
	 *            registration ID
	 */
	private void storeRegistrationId(String regid) {
		int appVersion = getAppVersion();
		writeSharedPreferences(SP_GCM_REGID, regid);
		writeSharedPreferences(SP_GCM_APP_VERSION, appVersion);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	@SuppressWarnings("deprecation")
	private int getAppVersion() {
		// Returns 0 when package info cannot be read.
		int value = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			value = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * @purpose for fetch Details
	 */
	private void fetchData() {
		// Runs on the welcome thread. The id is stored under "REGID", a different key from
		// SP_GCM_REGID. If register throws IOException, regid keeps its earlier value and the
		// request is still sent.
		gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);

		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
		}
		try {
			regid = gcm.register(SENDER_ID);
			if (regid != null) {
				sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(SplashActivity.this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("REGID", regid);
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The request task is created and executed from the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				String[] postParam = getPostParam();
				RequestTaskWithMultiPart requestTask = new RequestTaskWithMultiPart(
						SplashActivity.this);
				requestTask.delegate = SplashActivity.this;
				requestTask.execute(postParam);
			}
		});
	}

	/**
	 * @purpose for get post parameters
	 */
	private String[] getPostParam() {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SplashActivity.this);
		regidToSend = regid;
		// Slot 0 holds the URL and the next 14 slots hold seven name/value pairs, giving 15
		// entries.
		postParam = new String[15];
		url = String.format(ServerUrls.ADDCUSTOMER);
		postParam[0] = url;
		postParam[1] = "lat";
		postParam[2] = getLatitude();
		postParam[3] = "lon";
		postParam[4] = getLongitude();
		postParam[5] = "os_version";
		postParam[6] = osVersion;
		postParam[7] = "device_token";
		postParam[8] = regidToSend;
		postParam[9] = "app_id";
		postParam[10] = "YOUR_APP_ID";
		postParam[11] = "device_type";
		postParam[12] = "android";
		postParam[13] = "device_id";
		postParam[14] = deviceToken;
		return postParam;

	}

	private void getDetails() {
		// The SDK level as text, e.g. 19 becomes "19".
		osVersion = String.valueOf(Build.VERSION.SDK_INT);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceToken = telephonyManager.getDeviceId();
	}

	/**
	 * Timeouts and error codes are ignored, so the splash stays open with no retry.
	 */
	@Override
	public void timeOut() {

	}

	@Override
	public void codeError(int code) {

	}

	@Override
	public void backgroundMultiPartActivityResponse(String response) {
		// A null response is ignored. The status comes from the first parsed entry, and only
		// SUCCESS saves the flag and moves on; any other status leaves the splash open.
		if (response != null) {
			try {
				validator = new JSONObject(response);
				data = propertyParsing.parseData(validator);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (data.get(0).get("status").equalsIgnoreCase("SUCCESS")) {
				savePreference();
				Intent intent = new Intent(SplashActivity.this,
						CalendarView.class);
				intent.putExtra("isFromSplash", true);
				startActivity(intent);
				finish();
			}
		}
	}

	public LocationManager mlocManager;
	public LocationListner mListner;
	/**
	 * Static, so a fix from the listener stays shared by every instance for the life of the
	 * process.
	 */
	private static String lat;
	public static String longi;

	class LocationListner implements LocationListener {
		public void onLocationChanged(Location location) {
			// String concatenation turns each double into decimal text.
			setLatitude("" + location.getLatitude());
			setLongitude("" + location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/* return latitude */
	public String getLatitude() {
		// The listener's value wins; otherwise the last known fix is tried from GPS, then network,
		// then passive, and "0" is returned when none has one or location permission is refused.
		String val = "";
		if (lat != null) {
			val = lat;
		} else {
			try {
			Location loc = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = mlocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc == null) {
					loc = mlocManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if (loc == null) {
					val = "0";
				} else {
					val = "" + loc.getLatitude();
				}
			} else {
				val = "" + loc.getLatitude();
			}
			} catch (SecurityException e) {
				// Without the location permission there is no last known location.
				val = "0";
			}
		}
		return val;
	}

	/* return longitude */
	public String getLongitude() {
		// Same fallback order as getLatitude, but returns the longitude.
		String val = "";
		if (longi != null) {
			val = longi;
		} else {
			try {
			Location loc = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = mlocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc == null) {
					loc = mlocManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				if (loc == null) {
					val = "0";
				} else {
					val = "" + loc.getLongitude();
				}
			} else {
				val = "" + loc.getLongitude();
			}
			} catch (SecurityException e) {
				// Without the location permission there is no last known location.
				val = "0";
			}
		}
		return val;
	}

	public void setLatitude(String latitide) {
		lat = latitide;
	}

	public void setLongitude(String longitude) {
		longi = longitude;
	}

	/**
	 * Returns whatever the field last held. It is set by loadPreference, savePreference, fetchData
	 * and getPostParam, and stays null until one of them runs.
	 */
	public SharedPreferences readSharedPreferences() {
		return sharedPreferences;
	}

	public void writeSharedPreferences(String key, String value) {
		// commit writes synchronously before returning.
		SharedPreferences.Editor editor = readSharedPreferences().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void writeSharedPreferences(String key, int value) {
		SharedPreferences.Editor editor = readSharedPreferences().edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
