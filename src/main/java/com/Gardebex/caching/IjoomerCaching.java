package com.Gardebex.caching;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class IjoomerCaching.
 * Reads rows of the local database.
 */
public class IjoomerCaching {

	private Context mContext;

	public IjoomerCaching(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Runs the query on the table and returns its rows, each a map from column to text. A table
	 * not created yet gives no rows.
	 */
	public ArrayList<HashMap<String, String>> getDataFromCache(String tableName, String query) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			cursor = IjoomerDataHelper.getInstance(mContext).getDB().rawQuery(query, null);
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows;
	}

}
