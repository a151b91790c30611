package com.Gardebex.caching;

import android.content.ContentValues;

/**
 * The listener interface for receiving IjoomerCachingInsert events.
 * The method is invoked before values are inserted.
 */
public interface IjoomerCachingInsertListener {

	/**
	 * On before insert.
	 * 
	 * @param cValues
	 *            the Content values
	 */
	public abstract void onBeforeInsert (ContentValues cValues);

}
