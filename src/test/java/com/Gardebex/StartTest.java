/*
 * Robolectric tests of app start: the splash either goes straight to the calendar or, on first
 * run, registers the device with a local PlannerApiServer. It moves on only when that registration
 * succeeds. setUp prepares the server from stubs/data through Phone.prepare, and tearDown stops
 * it. A first-run splash is built directly, and awaitAnswer polls the main looper until
 * ConstantData.pDialog has been shown and dismissed, then reads which activity was started. The
 * server's recorded requests and devices show what the splash sent.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import phone.Phone;
import server.PlannerApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private PlannerApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Phone.prepare(new File("stubs/data"));
		app = RuntimeEnvironment.getApplication();
		// awaitAnswer treats a non-null pDialog that is not showing as the end of a request, so a
		// dialog left from an earlier test must be cleared.
		ConstantData.pDialog = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registeredAppGoesFromSplashToCalendar() throws Exception {
		// ISFIRSTTIME set to true marks the device as registered, so the splash must not call
		// addCustomer.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISFIRSTTIME", true).commit();

		Activity screen = Phone.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3000);

		assertTrue(screen instanceof CalendarView);
		assertTrue(server.getRequests("addCustomer").isEmpty());
	}

	@Test
	public void firstRunRegistersTheDeviceAndOpensCalendar() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup();
		SplashActivity splash = controller.get();
		// A GPS fix stamped with the current time is simulated, so the registration carries 52.5
		// and 13.25 as lat and lon.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.25);
		location.setTime(System.currentTimeMillis());
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.simulateLocation(location);

		Intent next = awaitAnswer(splash);

		assertEquals(CalendarView.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ISFIRSTTIME", false));
		assertEquals(1, server.getDevices().size());
		Map<String, String> device = server.getDevices().get(0);
		assertEquals(Phone.DEVICE_ID, device.get("device_id"));
		// The device token sent is the id stored under REGID, and it must not be empty.
		assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("REGID", null), device.get("device_token"));
		assertTrue(device.get("device_token").length() > 0);
		assertEquals("YOUR_APP_ID", device.get("app_id"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.get("os_version"));
		assertEquals("android", device.get("device_type"));
		assertEquals("52.5", device.get("lat"));
		assertEquals("13.25", device.get("lon"));
		// The finished splash stops its location updates.
		controller.destroy();
		// Destroying the splash must remove its location listener.
		assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void refusedRegistrationStaysOnSplash() throws Exception {
		// With an empty device id the server still records one addCustomer request but stores no
		// device.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get();

		// No activity is started after the refusal.
		assertNull(awaitAnswer(splash));

		assertEquals(1, server.getRequests("addCustomer").size());
		assertTrue(server.getDevices().isEmpty());
		assertFalse(splash.isFinishing());
		// ISFIRSTTIME stays false, so the next start registers again.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ISFIRSTTIME", false));
	}

	@Test
	public void firstRunMakesTheNurseDiaryCalendarOnce() throws Exception {
		// The first run is refused, so the second goes through the splash's calendar check again.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
		awaitAnswer(Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get());
		// The calendar is made even when registration is refused.
		assertEquals(1, countNurseDiaryCalendars());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(Phone.DEVICE_ID);
		// Cleared so that awaitAnswer waits for this splash's own dialog rather than the first
		// one's.
		ConstantData.pDialog = null;
		Intent next = awaitAnswer(Robolectric.buildActivity(SplashActivity.class, launchIntent()).setup().get());

		assertEquals(CalendarView.class.getName(), next.getComponent().getClassName());
		// The count is still one, because the second run finds the existing calendar.
		assertEquals(1, countNurseDiaryCalendars());
	}

	@Test
	public void mainActivitySplashEndsOnCalendar() throws Exception {
		assertTrue(Phone.follow(new Intent(app, MainActivity.class), 3000) instanceof CalendarView);
	}

	private Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * Waits until the splash has handled the server's answer (its progress dialog was shown and
	 * dismissed) and returns the activity it started then, or null.
	 */
	private Intent awaitAnswer(Activity splash) throws Exception {
		// Polls for up to 15 seconds, and each round first runs the main looper's queued work so
		// callbacks posted to it can run, then sleeps 50 ms.
		long until = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ConstantData.pDialog != null && !ConstantData.pDialog.isShowing()) {
				// Returns null when the splash started nothing.
				return shadowOf(splash).getNextStartedActivity();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("The splash got no answer from the server");
	}

	private int countNurseDiaryCalendars() {
		// Counts the visible calendars named Nurse Diary in the calendar provider.
		Cursor cursor = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
				CalendarContract.Calendars.NAME + " = ? AND " + CalendarContract.Calendars.VISIBLE + " = 1",
				new String[] { "Nurse Diary" }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
