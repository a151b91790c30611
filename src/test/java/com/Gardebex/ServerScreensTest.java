/*
 * Runs the server-backed screens against a PlannerApiServer that records each request, so the
 * posted form values can be checked. The contacts screen sends the last known location, lists
 * contacts, and turns taps into call, web and mail intents. The featured screen lists articles,
 * loads thumbnails and opens a detail screen. Requests run off the main thread, so waitFor sleeps
 * and idles the main looper until a condition holds, and ConstantData.pDialog going back to null
 * marks the end of a request. Further tests cover UTF-8 form values, the streamed request task,
 * empty data and an unreachable server.
 */
package com.Gardebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Gardebex.requests.RequestTaskWithMultiPart;
import com.Gardebex.requests.RequestTaskWithStream;
import com.Gardebex.requests.RequestTaskWithStreamDelegate;
import com.Gardebex.requests.ServerUrls;
import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;
import server.PlannerApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	/**
	 * A new empty folder per test; emptyListsShowTheirToasts prepares a server from it, so both
	 * lists come back empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PlannerApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Phone.prepare(new File("stubs/data"));
		// Cleared so that a progress dialog left from another test cannot keep the pDialog == null
		// conditions from holding.
		ConstantData.pDialog = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until done answers true, for at most ten seconds. */
	private void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 50 ms, about ten seconds; real sleeping lets the background request
		// finish, and idling then runs its main-thread callback. The check after the loop turns a
		// timeout into a failure.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** The list's rows, laid out as the screen shows them. */
	private List<View> rows(ListView list) {
		// The fixed 480 by 4000 layout makes the ListView create a child for each row, and the
		// children are then collected in order.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsListsTheServersContactsAndCallsBrowsesAndMails() throws Exception {
		// The last GPS location is set before the screen is built, so the contact request carries
		// it; the server records lat and lon as the decimal strings 51.5 and -0.125.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app, ContactsActivity.class)).setup();
		final ContactsActivity contacts = controller.get();
		waitFor(() -> contacts.getListAdapter() != null);

		// Opening the screen must send exactly one contact request, carrying the location and the
		// app id.
		List<Map<String, String>> posts = server.getRequests("getContactList");
		assertEquals(1, posts.size());
		assertEquals("51.5", posts.get(0).get("lat"));
		assertEquals("-0.125", posts.get(0).get("lon"));
		assertEquals("YOUR_APP_ID", posts.get(0).get("app_id"));

		List<View> rows = rows(contacts.getListView());
		assertEquals(3, rows.size());
		assertEquals("Ward Nurse Helpline", text(rows.get(0), R.id.txtName));
		assertEquals("Night Shift Coordinator", text(rows.get(1), R.id.txtName));
		assertEquals("Staff Rota Office", text(rows.get(2), R.id.txtName));
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.txtWebsite).getVisibility());

		// Tapping a number asks first; only the positive button starts ACTION_CALL with a tel:
		// URI.
		rows.get(1).findViewById(R.id.txtNumber).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to call this number?", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+1-555-0142", call.getDataString());

		// A website opens in the app's own WebViewActivity, with the address in the URL extra.
		rows.get(2).findViewById(R.id.txtWebsite).performClick();
		Intent web = shadowOf(contacts).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.org/rota", web.getStringExtra("URL"));

		// The email field starts a chooser wrapping an ACTION_SEND whose EXTRA_EMAIL array holds
		// the contact's address first.
		rows.get(0).findViewById(R.id.txtEmail).performClick();
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("helpline@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Leaving the screen stops its location updates.
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		controller.destroy();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void featuredListsTheArticlesAndOpensOneWithItsDetails() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The detail screen formats the modification time in the default zone, so UTC is forced to
		// get a fixed text, and the old zone is restored in finally so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			ActivityController<FeaturedActivity> controller = Robolectric.buildActivity(FeaturedActivity.class,
					new Intent(app, FeaturedActivity.class)).setup();
			final FeaturedActivity featured = controller.get();
			waitFor(() -> featured.getListAdapter() != null);
			final List<View> rows = rows(featured.getListView());
			assertEquals(2, rows.size());
			assertEquals("Sleeping Well Between Night Shifts", text(rows.get(0), R.id.txtTitle));
			assertEquals("Staying Hydrated on Long Shifts", text(rows.get(1), R.id.txtTitle));
			assertEquals("B. Sample", text(rows.get(1), R.id.txtAuthorName));
			// AQuery fetches the thumbnail (64 x 48) from the server's THUMBPATH
			final ImageView thumbnail = (ImageView) rows.get(1).findViewById(R.id.imgArticle);
			// The thumbnail loads asynchronously; once it is a BitmapDrawable, its width of 64
			// shows the full image arrived, and AQuery's cache must hold it under the thumbnail
			// URL.
			waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
			assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
			assertNotNull(new AQuery(featured).getCachedImage(ServerUrls.THUMBPATH + "hydration.png"));

			// Tapping a row starts the detail screen, which is built from that intent and must
			// show title, author, description and the formatted date.
			rows.get(1).performClick();
			Intent open = shadowOf(featured).getNextStartedActivity();
			FeaturedDetailActivity detail = Robolectric.buildActivity(FeaturedDetailActivity.class, open).setup().get();
			assertEquals("Staying Hydrated on Long Shifts", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
			assertEquals("B. Sample", ((TextView) detail.findViewById(R.id.txtAuthor)).getText().toString());
			assertTrue(((TextView) detail.findViewById(R.id.txtDescription)).getText().toString().startsWith("Keep a water bottle"));
			// modified 1500000000 s is 14 July 2017, 02:40 UTC
			assertEquals("Updated On :14-07-2017 02:40 AM", ((TextView) detail.findViewById(R.id.txtUpdatedOn)).getText().toString());

			// The featured screen must also leave no location listener behind once destroyed.
			controller.destroy();
			assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void formValuesAreSentAsUtf8() throws Exception {
		final ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app, ContactsActivity.class)).setup().get();
		waitFor(() -> contacts.getListAdapter() != null);
		// A second request is sent by hand with a non-ASCII app_id; the screen is its delegate, so
		// the response goes through the screen's usual handling.
		RequestTaskWithMultiPart task = new RequestTaskWithMultiPart(contacts);
		task.delegate = contacts;
		task.execute(ServerUrls.CONTACTLIST, "app_id", "Zo\u00eb's caf\u00e9");
		// The wait needs both the second recorded request and the progress dialog cleared, so the
		// task has finished before the value is checked; the value must arrive unchanged, accents
		// included.
		waitFor(() -> server.getRequests("getContactList").size() == 2 && ConstantData.pDialog == null);
		assertEquals("Zo\u00eb's caf\u00e9", server.getRequests("getContactList").get(1).get("app_id"));
	}

	@Test
	public void streamedRequestDeliversTheBody() throws Exception {
		// A one-element array lets the anonymous delegate store the result; every callback stores
		// something, so a timeout or an HTTP error also ends the wait and shows up in the
		// assertion message.
		final String[] answer = new String[1];
		RequestTaskWithStream task = new RequestTaskWithStream(app);
		task.delegate = new RequestTaskWithStreamDelegate() {
			public void backgroundActivityResponse(String sResponse) { answer[0] = sResponse; }
			public void timeOut() { answer[0] = "time-out"; }
			public void codeError(int code) { answer[0] = "code " + code; }
		};
		task.execute(ServerUrls.CONTACTLIST, "{}");
		waitFor(() -> answer[0] != null);
		// The streamed task must hand back the raw JSON body of the contact list.
		assertTrue(answer[0], answer[0].startsWith("{\"contacts\""));
	}

	@Test
	public void emptyListsShowTheirToasts() throws Exception {
		// The shared server is replaced by one prepared from the empty folder; tearDown then stops
		// this new one.
		server.stop();
		server = Phone.prepare(folder.newFolder());
		Robolectric.buildActivity(ContactsActivity.class, new Intent(app, ContactsActivity.class)).setup();
		// Each screen reports an empty answer with its own toast text.
		waitFor(() -> "No Contacts Found".equals(ShadowToast.getTextOfLatestToast()));
		Robolectric.buildActivity(FeaturedActivity.class, new Intent(app, FeaturedActivity.class)).setup();
		waitFor(() -> "No Record Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreachableServerShowsNoInternetOnlyWhenOffline() throws Exception {
		server.stop();
		// Online, the failure is only logged and the screen stays.
		final ContactsActivity online = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app, ContactsActivity.class)).setup().get();
		// While a network is reported, the failed request leaves no dialog showing and the screen
		// open once the progress dialog is cleared.
		waitFor(() -> ConstantData.pDialog == null);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(online.isFinishing());

		// A null active network makes the screen report no connection: a No Internet dialog whose
		// neutral button finishes the activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final ContactsActivity offline = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app, ContactsActivity.class)).setup().get();
		waitFor(() -> "No Internet".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection found, please try again later", shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(offline.isFinishing());
	}
}
