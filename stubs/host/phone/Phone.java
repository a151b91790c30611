// Stand-in for the phone the app runs on, under Robolectric, the app's host.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calendar.CalendarProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.PlannerApiServer;

/**
 * The phone: a stand-in for the device the app is installed on, run under Robolectric, the app's
 * host. It starts the stand-ins the app talks to (the planner-api server and the calendar
 * provider), gives the device what a phone has (granted permissions, a device id), launches the
 * manifest's launcher activity, lets the splash pass and follows each activity the app starts.
 * Then it prints the activity it ends on with the texts on its screen, and writes a PNG of that
 * screen to target/phone.png.
 *
 * mvn -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static final String DEVICE_ID = "356938035643809";

	/**
	 * Starts the server on the data of dataDir and points the app at it, registers the calendar
	 * provider, grants the app's permissions and gives the device its id.
	 */
	public static PlannerApiServer prepare(File dataDir) throws Exception {
		PlannerApiServer server = new PlannerApiServer(dataDir);
		server.start();
		server.pointApp();
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		return server;
	}

	/**
	 * Starts the intent's activity and follows each activity the app starts after it, until it has
	 * handed over from the first one, no progress dialog shows and none starts for quietMillis, or
	 * for a minute at most. Returns the activity it ends on.
	 */
	public static Activity follow(Intent intent, long quietMillis) throws Exception {
		ActivityController<? extends Activity> controller = start(intent);
		long quietUntil = System.currentTimeMillis() + quietMillis;
		long bound = System.currentTimeMillis() + 60000;
		boolean handedOver = false;
		while (System.currentTimeMillis() < bound && (System.currentTimeMillis() < quietUntil || !handedOver
				|| (ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()))) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
				continue;
			}
			handedOver = true;
			if (controller.get().isFinishing()) {
				controller.pause().stop().destroy();
			} else {
				controller.pause().stop();
			}
			controller = start(next);
			quietUntil = System.currentTimeMillis() + quietMillis;
		}
		return controller.get();
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void start() throws Exception {
		PlannerApiServer server = prepare(new File("stubs/data"));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3000);
			StringBuilder texts = new StringBuilder();
			View decor = screen.getWindow().getDecorView();
			collectTexts(decor, texts);
			System.out.println("Phone: on " + screen.getClass().getName() + texts);

			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			try (OutputStream out = new FileOutputStream("target/phone.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Phone: screen written to target/phone.png");
		} finally {
			server.stop();
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
