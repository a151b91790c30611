/*
 * Sends an HTTP POST with an empty body to the URL in params[0] on a background thread, using the
 * shared client from myApplication, and returns the response body as a UTF-8 string. onPreExecute
 * shows a progress dialog before the request starts. onPostExecute hands the result to delegate,
 * which must be set before execute is called. The string is null whenever the request failed,
 * because every exception is caught and printed.
 */
package com.Gardebex.requests;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionReleaseTrigger;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RequestTask extends AsyncTask<String, RequestTaskDelegate, String> implements ConnectionReleaseTrigger {

	public RequestTaskDelegate delegate;
	AlertDialog alertDialog;
	Context context;

	protected void onPreExecute() {
		super.onPreExecute();

		try {
			// The dialog is kept in a shared static so other code can dismiss it; if showing it
			// fails, the error is printed and the request still runs.
			com.Gardebex.ConstantData.pDialog = ProgressDialog.show(context, null, "Loading...", false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public RequestTask(Context con) {
		context = con;
	}

	protected String doInBackground(String... params) {
		String sResponse = null;
		System.out.println("@@ URL :" + params[0]);
		try {
			DefaultHttpClient client = myApplication.getHttpClient();
			HttpPost post = new HttpPost(params[0]);

			HttpResponse httpResponse = client.execute(post);

			sResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sResponse;
	}

	protected void onPostExecute(String sResponse) {
		super.onPostExecute(sResponse);

		// code stays 0, so the default branch is taken and the delegate receives the response
		// through backgroundActivityComp, even when it is null.
		int code = 0;
		try {

			System.out.println("Code Value is ::> " + code);
			switch (code) {
			case 1:
				delegate.backgroundActivityComp(sResponse);
				break;
			case 2:
				delegate.backgroundActivityComp(sResponse);
				break;
			case 3:
				delegate.timeOut();
				break;
			case 4:
				delegate.backgroundActivityComp(sResponse);
				break;
			case 5:
				delegate.backgroundActivityComp(sResponse);
				break;
			default:

				delegate.backgroundActivityComp(sResponse);
				break;
			}

		} catch (Exception e) {
			// An exception thrown by the delegate, or a delegate left null, ends here and is only
			// printed.
			System.out.println("Connection Problem coede :" + code);
			e.printStackTrace();

		}

	}

	@Override
	public void abortConnection() throws IOException {

	}

	@Override
	public void releaseConnection() throws IOException {

	}

}
