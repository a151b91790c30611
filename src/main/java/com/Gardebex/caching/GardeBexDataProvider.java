package com.Gardebex.caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads and writes the app's tables through the database from IjoomerDataHelper, fetched anew on
 * each call. Exceptions are printed and swallowed, so callers get no failure signal.
 */
public class GardeBexDataProvider {

	private Context mContext;

	private SQLiteDatabase sd;

	private ArrayList<HashMap<String, String>> data;

	/**
	 * These names are used as table names and must match the string-array resource names that
	 * createTrackTable reads columns from.
	 */
	private String SHIFT = "Shift", EVENT = "Event", HOLIDAYS = "Holidays",
			SCHOOLTERMS = "SchoolTerms", SPECIALDAYS = "SpecialDays",
			CONFERENCEDAYS = "ConferenceDays";

	public GardeBexDataProvider(Context mContext) {
		this.mContext = mContext;
		data = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Creates the table with the text columns listed in the string array
	 * resource of the same name.
	 */
	public void createTrackTable(String TRACKNAME) {
		try {
			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			String query1 = "CREATE TABLE IF NOT EXISTS " + TRACKNAME + "(";
			// Columns come from the string-array resource named like the table. If none exists,
			// getIdentifier yields 0, getStringArray throws, and addTable is skipped.
			ArrayList<String> arrval = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(mContext.getResources().getIdentifier(TRACKNAME, "array", mContext.getPackageName()))));

			// With an empty array no CREATE runs, but the table is still registered below.
			if (arrval.size() > 0) {
				for (String coloum : arrval) {
					query1 += coloum + " TEXT,";
				}
				// Drops the trailing comma. For columns a and b this builds "CREATE TABLE IF NOT
				// EXISTS T(a TEXT,b TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT);".
				query1 = query1.substring(0, query1.length() - 1);
				query1 += ", id INTEGER PRIMARY KEY AUTOINCREMENT);";

				System.out.println("query : " + query1);
				sd.execSQL(query1);
			}

			// Runs whether or not the table already existed, since the CREATE uses IF NOT EXISTS.
			IjoomerDataHelper.getInstance(mContext).addTable(TRACKNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Add trackValues into local DB.
	 * 
	 */
	public void InsertRow(String tbl, HashMap<String, String> feedTagInfo) {

		try {

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			ContentValues cValues = new ContentValues();
			sd.beginTransaction();

			cValues.clear();
			Iterator<String> it = feedTagInfo.keySet().iterator();

			while (it.hasNext()) {

				/**
				 * Insert the column and value in database.
				 */

				String column = it.next();

				cValues.put(column, feedTagInfo.get(column));
			}

			try {
				// A row that collides on a unique key such as id replaces the stored row instead of
				// failing.
				sd.insertWithOnConflict(tbl, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);

				// setTransactionSuccessful must come before endTransaction, or the write is rolled
				// back.
				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Add trackValues into local DB. The byte array is not stored.
	 * 
	 */
	public void InsertRow(String tbl, HashMap<String, String> feedTagInfo, byte[] image) {

		try {

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			ContentValues cValues = new ContentValues();
			sd.beginTransaction();

			cValues.clear();
			Iterator<String> it = feedTagInfo.keySet().iterator();

			while (it.hasNext()) {

				/**
				 * Insert the column and value in database.
				 */

				String column = it.next();

				cValues.put(column, feedTagInfo.get(column));
			}

			try {
				// Only the map is written. The image argument is not used.
				sd.insertWithOnConflict(tbl, null, cValues, SQLiteDatabase.CONFLICT_REPLACE);

				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Update the row with the given id in local DB.
	 * 
	 */
	public void UpdateRow(String tbl, HashMap<String, String> feedTagInfo, String id) {

		try {

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			ContentValues cValues = new ContentValues();
			sd.beginTransaction();

			cValues.clear();
			Iterator<String> it = feedTagInfo.keySet().iterator();

			while (it.hasNext()) {

				/**
				 * Insert the column and value in database.
				 */

				String column = it.next();

				cValues.put(column, feedTagInfo.get(column));
			}

			try {
				// The id is bound as an argument. A null id becomes the text "null" and matches no
				// row.
				sd.update(tbl, cValues, " id = ?", new String[] { String.valueOf(id) });

				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Update the rows with the given shiftId in local DB.
	 * 
	 */
	public void UpdateRowForShift(String tbl, HashMap<String, String> feedTagInfo, String id) {

		try {

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			ContentValues cValues = new ContentValues();
			sd.beginTransaction();

			cValues.clear();
			Iterator<String> it = feedTagInfo.keySet().iterator();

			while (it.hasNext()) {

				/**
				 * Insert the column and value in database.
				 */

				String column = it.next();

				cValues.put(column, feedTagInfo.get(column));
			}

			try {
				// Every row with this shiftId is updated, not just one.
				sd.update(tbl, cValues, " shiftId = ?", new String[] { String.valueOf(id) });

				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Update the rows with the given eventId in local DB.
	 * 
	 */
	public void UpdateRowForEvent(String tbl, HashMap<String, String> feedTagInfo, String id) {

		try {

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			ContentValues cValues = new ContentValues();
			sd.beginTransaction();

			cValues.clear();
			Iterator<String> it = feedTagInfo.keySet().iterator();

			while (it.hasNext()) {

				/**
				 * Insert the column and value in database.
				 */

				String column = it.next();

				cValues.put(column, feedTagInfo.get(column));
			}

			try {
				sd.update(tbl, cValues, " eventId = ?", new String[] { String.valueOf(id) });

				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Delete the rows of a table with the given shiftId.
	 * 
	 */
	public void deleteRow(String tbl, String selector_value) {
		String whereClause1;

		try {

			whereClause1 = "shiftId" + "=?";

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			sd.beginTransaction();
			try {
				// Removes every row of tbl with this shiftId.
				sd.delete(tbl, whereClause1, new String[] { String.valueOf(selector_value) });
				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Delete the rows of a table with the given eventId.
	 * 
	 */
	public void deleteRowForEvent(String tbl, String selector_value) {
		String whereClause1;

		try {

			whereClause1 = "eventId" + "=?";

			sd = IjoomerDataHelper.getInstance(mContext).getDB();

			sd.beginTransaction();
			try {
				sd.delete(tbl, whereClause1, new String[] { String.valueOf(selector_value) });
				sd.setTransactionSuccessful();
			} finally {
				sd.endTransaction();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns all shifts.
	 */
	public ArrayList<HashMap<String, String>> getShiftData() {
		// rowid order follows the integer id, so rows come back in insertion order.
		return new IjoomerCaching(mContext).getDataFromCache(SHIFT, "select * from '" + SHIFT + "' order by rowid");
	}

	/**
	 * Returns the shifts with the given shiftId.
	 */
	public ArrayList<HashMap<String, String>> getShiftDataWithWhere(String id) {
		return new IjoomerCaching(mContext).getDataFromCache(SHIFT, "select * from '" + SHIFT + "' where shiftId=" + quote(id) + " order by rowid");
	}

	/**
	 * Returns all holidays.
	 */
	public ArrayList<HashMap<String, String>> getHolidaysData() {
		return new IjoomerCaching(mContext).getDataFromCache(HOLIDAYS, "select * from '" + HOLIDAYS + "' order by rowid");
	}

	/**
	 * Returns all school terms.
	 */
	public ArrayList<HashMap<String, String>> getSchoolData() {
		return new IjoomerCaching(mContext).getDataFromCache(SCHOOLTERMS, "select * from '" + SCHOOLTERMS + "' order by rowid");
	}

	/**
	 * Returns all special days.
	 */
	public ArrayList<HashMap<String, String>> getSpecialDaysData() {
		return new IjoomerCaching(mContext).getDataFromCache(SPECIALDAYS, "select * from '" + SPECIALDAYS + "' order by rowid");
	}

	/**
	 * Returns all conference days.
	 */
	public ArrayList<HashMap<String, String>> getConferenceDays() {
		return new IjoomerCaching(mContext).getDataFromCache(CONFERENCEDAYS, "select * from '" + CONFERENCEDAYS + "' order by rowid");
	}

	/**
	 * Returns all events.
	 */
	public ArrayList<HashMap<String, String>> getEventData() {
		return new IjoomerCaching(mContext).getDataFromCache(EVENT, "select * from '" + EVENT + "' order by rowid");
	}

	/**
	 * Returns the events starting in the given month of the given year.
	 */
	public ArrayList<HashMap<String, String>> getMonthEventData(String month, String year) {

		// LIKE prefix pattern: year, a dash, month, then %. Month must be written exactly as it
		// appears in the stored startDate, including any zero padding.
		String date = year + "-" + month + "%";

		String query = "select * from '" + EVENT + "' where startDate like " + quote(date) + " order by rowid";

		System.out.println("QUERY" + query);
		return new IjoomerCaching(mContext).getDataFromCache(EVENT, query);
	}

	/**
	 * Returns the events of the given week of the year.
	 */
	public ArrayList<HashMap<String, String>> getWeekEventData(String currentWeek) {

		// Only logged. The executed query below compares weekOfYear with = rather than LIKE.
		String query = "select * from '" + EVENT + "' where weekOfYear like " + quote(currentWeek) + " order by rowid";

		System.out.println("QUERY" + query);
		return new IjoomerCaching(mContext).getDataFromCache(EVENT, "select * from '" + EVENT + "' where weekOfYear = " + quote(currentWeek) + " order by rowid");
	}

	/**
	 * Returns the events with the given eventId.
	 */
	public ArrayList<HashMap<String, String>> getEventDataWithId(String id) {
		return new IjoomerCaching(mContext).getDataFromCache(EVENT, "select * from '" + EVENT + "' where eventId=" + quote(id) + " order by rowid");
	}

	/**
	 * Returns the events starting or ending on the given date.
	 */
	public ArrayList<HashMap<String, String>> getEventDataWithWhere(String date) {
		// The date must equal the stored startDate or endDate text exactly.
		return new IjoomerCaching(mContext).getDataFromCache(EVENT, "select * from Event where startDate=" + quote(date) + " or endDate=" + quote(date) + " order by rowid");
	}

	/**
	 * Returns the value as a quoted SQL string literal.
	 */
	private static String quote(String value) {
		// Wraps the value in single quotes and doubles inner quotes, so it's becomes 'it''s'. A
		// null becomes 'null'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
