/*
 * Holds app-wide static state that screens read and write to pass results between each other, plus
 * a few helpers. The boolean isFrom flags mark which screen a return came from. The hour, minute
 * and AM/PM fields hold current and default shift times. alertValue, calendarValue and calId hold
 * picks, such as those written by CalendarSelectionActivity. pDialog is one progress dialog shared
 * across screens; ContactsActivity dismisses and nulls it in its request callbacks.
 */
package com.Gardebex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Gardebex.requests.AlertNeutral;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConstantData {
	
	public static ProgressDialog pDialog = null;
	public static boolean isMonthChanged = false;
	public static boolean isFromDelete = false;
	public static boolean isFromShiftForMonth = false;
	public static boolean isFromAddShift = false;
	public static boolean isFromAlertAct = false;
	public static boolean isFromShiftTimeAct = false;
	public static int hour_start = 0,min_start=0;
	public static String AM_PM = "";
	public static int default_hour_start = 0,default_min_start=0;
	public static String default_AM_PM = "";
	public static int default_hour_end = 0,default_min_end=0;
	public static String default_AM_PM_END = "";
	public static int hour_end = 0,min_end=0;
	public static String  AM_PM_END;
	public static String alertValue = "Alert";
	public static String calendarValue = "Other Calendars";
	public static String calId = "";
	public static boolean fromMap=false;
	public static boolean isFromCalendar = false;
	/**
	 * Turns a yyyy-MM-dd string into the day-of-week abbreviation, two-digit day, month
	 * abbreviation and four-digit year, in the default locale. If parsing fails, d keeps the
	 * current time, so today's date comes back formatted instead.
	 */
	public static String changeDateFormat(String dt){
	    String str = "";
	    SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
	    Date d = new Date();
	    try {
	     d = in.parse(dt);
	    } catch (ParseException e) {
	     e.printStackTrace();
	    }

	    SimpleDateFormat out = new SimpleDateFormat("E dd MMM yyyy");
	    str = out.format(d);
	    return str;
	}
	
	
	/**
	 * Shows a dialog with one button, which hands the click to the listener's NeutralMathod.
	 */
	public static void getOKDialog(Context context, String title, String message, String button, boolean cancelable, final AlertNeutral listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setNeutralButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.NeutralMathod(dialog, id);
					}
				}).show();
	}

	/**
	 * Tells whether a network is connected.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, which yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static double latitude,longitude;
	public static int month;
	public static String currentDate;
	public static Ringtone ringtone;
	/**
	 * One player is created when the class loads and is shared by every user of the class.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();
	
}
