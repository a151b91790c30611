// Stand-in for Google Play services, which is not served: only what the app calls.
package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, which is not served: only the constant the
 * app reads.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
