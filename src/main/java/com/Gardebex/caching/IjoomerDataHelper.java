package com.Gardebex.caching;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class IjoomerDataHelper.
 * One for the app: opens the app's database and keeps the tables created in it.
 */
public class IjoomerDataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "GardeBex.db";

	private static IjoomerDataHelper instance;

	private IjoomerArrayList tables = new IjoomerArrayList();

	private IjoomerDataHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, 1);
	}

	public static synchronized IjoomerDataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new IjoomerDataHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are made on demand by GardeBexDataProvider.createTrackTable.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDB() {
		return getWritableDatabase();
	}

	/**
	 * Records the table once, by its name.
	 */
	public void addTable(String tableName) {
		if (tables.get(tableName) == null) {
			tables.add(new IjoomerTable(tableName));
		}
	}

}
