/*
 * Posts the string in params[1] as the request body to the URL in params[0] on a background
 * thread, using the shared myApplication client, and returns the UTF-8 response body. Any
 * exception sets isError and leaves the result null. onPostExecute turns that flag into code 1 or
 * 0 and calls the delegate, which must be set before execute.
 */
package com.Gardebex.requests;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RequestTaskWithStream extends AsyncTask<String, RequestTaskWithStreamDelegate, String> {

	public RequestTaskWithStreamDelegate delegate;
	AlertDialog alertDialog;
	Context context;
	/**
	 * Set by doInBackground on failure and read in onPostExecute to pick the callback.
	 */
	boolean isError;

	public RequestTaskWithStream() {

	}

	public RequestTaskWithStream(Context con) {
		context = con;
	}

	public void createDialog() {

	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected String doInBackground(String... params) {
		String sResponse = null;

		try {

			DefaultHttpClient client = myApplication.getHttpClient();

			HttpPost post = new HttpPost(params[0]);

			// StringEntity(String) gives the body the library's default content type and charset.
			StringEntity strEntity = new StringEntity(params[1]);

			post.setEntity(strEntity);

			HttpResponse httpResponse = client.execute(post);

			sResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

		} catch (UnsupportedEncodingException e1) {

			isError = true;
		} catch (MalformedURLException e1) {

			isError = true;
		} catch (IOException e) {
			isError = true;

		} catch (Exception e) {
			isError = true;
		}

		return sResponse;
	}

	protected void onProgressUpdate(String sResponse) {

	}

	protected void onPostExecute(String sResponse) {
		super.onPostExecute(sResponse);

		// 1 when the request went through, else 0.
		int code = isError ? 0 : 1;

		System.out.println("sResponse :" + sResponse);
		try {
			switch (code) {
			case 1:
			case 4:
			case 5:
			case 6:
				delegate.backgroundActivityResponse(sResponse);
				break;
			case 3:
				delegate.timeOut();
				break;
			default:
				// Reached on failure, with code 0.
				delegate.codeError(code);
				break;
			}

		} catch (Exception e) {
			System.out.println("Connection Problem code :" + code);
			e.printStackTrace();
			// An exception thrown inside a delegate callback is passed back to it as codeError
			// with the same code.
			delegate.codeError(code);
		}

	}

}
