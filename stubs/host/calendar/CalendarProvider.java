/*
 * A stand-in for the device's calendar provider (CalendarContract, authority
 * "com.android.calendar"), for the phone and the tests. Robolectric has no calendar provider, so
 * this plain ContentProvider over an in-memory SQLite database does what the app asks of it, no
 * more: calendars, events, reminders and instances/when/<begin>/<end> without recurrence.
 * Register it with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;
import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = CalendarContract.AUTHORITY;

	private static final int CALENDARS = 1;
	private static final int EVENTS = 2;
	private static final int REMINDERS = 3;
	private static final int INSTANCES_WHEN = 4;

	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	/** Julian day of 1970-01-01, as android.text.format.Time counts days. */
	private static final long EPOCH_JULIAN_DAY = 2440588;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(AUTHORITY, "events", EVENTS);
		MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
		MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES_WHEN);
	}

	private SQLiteOpenHelper helper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// No file name: the database lives in memory, fresh for every provider instance.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE Calendars ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT,"
					+ "calendar_displayName TEXT,"
					+ "account_name TEXT,"
					+ "account_type TEXT,"
					+ "calendar_access_level INTEGER,"
					+ "ownerAccount TEXT,"
					+ "visible INTEGER DEFAULT 1,"
					+ "sync_events INTEGER DEFAULT 0,"
					+ "calendar_color INTEGER,"
					+ "calendar_timezone TEXT)");
			db.execSQL("CREATE TABLE Events ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "calendar_id INTEGER,"
					+ "title TEXT,"
					+ "description TEXT,"
					+ "dtstart INTEGER,"
					+ "dtend INTEGER,"
					+ "eventLocation TEXT,"
					+ "allDay INTEGER DEFAULT 0,"
					+ "accessLevel INTEGER DEFAULT 0,"
					+ "hasAlarm INTEGER DEFAULT 0,"
					+ "eventTimezone TEXT,"
					+ "eventEndTimezone TEXT)");
			db.execSQL("CREATE TABLE Reminders ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "event_id INTEGER,"
					+ "method INTEGER DEFAULT 0,"
					+ "minutes INTEGER DEFAULT -1)");
			db.execSQL("CREATE VIEW view_events AS SELECT Events.*,"
					+ " Calendars.name AS name,"
					+ " Calendars.calendar_displayName AS calendar_displayName,"
					+ " Calendars.account_name AS account_name,"
					+ " Calendars.account_type AS account_type,"
					+ " Calendars.calendar_access_level AS calendar_access_level,"
					+ " Calendars.calendar_color AS calendar_color,"
					+ " Calendars.ownerAccount AS ownerAccount,"
					+ " Calendars.visible AS visible"
					+ " FROM Events LEFT JOIN Calendars ON Events.calendar_id = Calendars._id");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table;
		if (MATCHER.match(uri) == INSTANCES_WHEN) {
			List<String> segments = uri.getPathSegments();
			long begin = Long.parseLong(segments.get(2));
			long end = Long.parseLong(segments.get(3));
			table = instancesTable(begin);
			selection = DatabaseUtils.concatenateWhere(
					"begin <= " + end + " AND end >= " + begin, selection);
		} else {
			// Event queries read the view, so the event's calendar columns can be asked for.
			table = table(uri).equals("Events") ? "view_events" : table(uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * One instance per event, as events here do not recur: begin and end are the event's own
	 * times, and startDay/startMinute (endDay/endMinute) the Julian day and minute of day in the
	 * device's time zone, UTC for all-day events, as the real Instances table has them.
	 */
	private static String instancesTable(long begin) {
		long offset = TimeZone.getDefault().getOffset(begin);
		String local = "(CASE WHEN allDay THEN 0 ELSE " + offset + " END)";
		String start = "(dtstart + " + local + ")";
		String stop = "(COALESCE(dtend, dtstart) + " + local + ")";
		return "(SELECT _id, _id AS event_id, calendar_id, title, description, dtstart, dtend,"
				+ " eventLocation, allDay, accessLevel, hasAlarm, eventTimezone,"
				+ " calendar_displayName, visible,"
				+ " dtstart AS begin, COALESCE(dtend, dtstart) AS end,"
				+ " " + start + " / " + DAY_MS + " + " + EPOCH_JULIAN_DAY + " AS startDay,"
				+ " (" + start + " % " + DAY_MS + ") / 60000 AS startMinute,"
				+ " " + stop + " / " + DAY_MS + " + " + EPOCH_JULIAN_DAY + " AS endDay,"
				+ " (" + stop + " % " + DAY_MS + ") / 60000 AS endMinute"
				+ " FROM view_events) AS Instances";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues(values);
		String table = table(uri);
		if (table.equals("Calendars")) {
			// A sync adapter names its account in the URI; use it when the values do not.
			String accountName = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME);
			String accountType = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE);
			if (!row.containsKey("account_name") && accountName != null) {
				row.put("account_name", accountName);
			}
			if (!row.containsKey("account_type") && accountType != null) {
				row.put("account_type", accountType);
			}
		}
		long id = db.insertOrThrow(table, null, row);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	/**
	 * The table of calendars, events or reminders that the URI names.
	 */
	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return "Calendars";
		case EVENTS:
			return "Events";
		case REMINDERS:
			return "Reminders";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
