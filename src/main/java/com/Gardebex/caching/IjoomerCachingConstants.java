package com.Gardebex.caching;

import java.util.HashMap;

/**
 * The Class IjoomerCachingConstants.
 * class to pass constants as arguements.
 */
public class IjoomerCachingConstants {

	/** The unNormalizeFields. */
	public static HashMap<String, String> unNormalizeFields = new HashMap<String, String>() {

	};

}
