package com.Gardebex;

import com.Gardebex.caching.IjoomerDataHelper;

import java.lang.reflect.Field;

/**
 * Each test has an application of its own, as a new process of the app would. IjoomerDataHelper's
 * singleton outlives a test and keeps the database of the test that first used it, so it is
 * dropped for the test to open its own.
 */
final class FreshProcess {

	static void start() throws Exception {
		Field instance = IjoomerDataHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((IjoomerDataHelper) instance.get(null)).close();
			instance.set(null, null);
		}
	}
}
