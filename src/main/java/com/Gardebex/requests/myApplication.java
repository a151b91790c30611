/*
 * Application subclass that holds process-wide static state: a lazily built HTTP client shared by
 * the request tasks, a context and a session id, each with static accessors.
 */
package com.Gardebex.requests;

import android.app.Application;
import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class myApplication extends Application {
	private static String sessionId;
	public static DefaultHttpClient httpClient;
	public static Context myContext;

	public myApplication() {
		super();
	}

	public static Context getMyContext() {
		return myContext;
	}

	public static void setMyContext(Context myContext) {
		myApplication.myContext = myContext;
	}

	public static DefaultHttpClient getHttpClient() {

		// The client is built on the first call with 15-second connect and read timeouts, and
		// later calls return the same instance. A client passed to setHttpClient is returned as
		// is, without these settings, and setting null makes the next call build a new one.
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient.setParams(httpParameters);
		}

		return httpClient;

	}

	public static void setHttpClient(DefaultHttpClient httpClient) {
		myApplication.httpClient = httpClient;
	}

	public static void setSessionId(String sessionId) {
		myApplication.sessionId = sessionId;
	}

	public static String getSessionId() {
		return sessionId;
	}

}
