package com.Gardebex.requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.Gardebex.ConstantData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * class for a request posting multipart form parameters.
 * 
 */
public class RequestTaskWithMultiPart extends AsyncTask<String, RequestTaskWithStreamDelegate, String> {
	/**
	 * Must be set before execute. It receives the response, or null on failure.
	 */
	public RequestTaskWithMultiPartDelegate delegate;
	Context context;
	Bitmap bitmap = null;
	String imageName = "";
	String imageTag = "";

	/**
	 * constructor for initialize context.
	 * 
	 * @param con
	 *            the current screen.
	 */
	public RequestTaskWithMultiPart(Context con) {
		context = con;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		// showing the progress dialog.
		try {
			// A failure to show the dialog is ignored. The dialog is stored in the shared static
			// field.
			com.Gardebex.ConstantData.pDialog = ProgressDialog.show(context, null, "Loading...", false, true);
		} catch (Exception e) {
		}
	}

	/**
	 * background method to make a http request and getting result
	 */
	@Override
	protected String doInBackground(String... params) {
		// variable for http response.
		String sResponse = null;
		HttpClient client;

		// the outer catch also covers failures while reporting an error
		try {
			try {
				// The client is shared with the other request tasks, so its timeouts and cookie
				// store are shared as well.
				client = myApplication.getHttpClient();
				// create a basic http context
				HttpContext localContext = new BasicHttpContext();
				// post the call
				HttpPost post = new HttpPost(params[0]);
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				/** logging the request */
				if (params.length > 1) {
					// using for loop to set all parameters of post request
					for (int i = 1; i < params.length; i = i + 2) {
						// After the URL, params are name/value pairs. For {url, "a", "1", "b",
						// "2"} this posts a=1 and b=2. Pairs with a null or empty name are
						// skipped.
						if (params[i] != null && !params[i].equalsIgnoreCase("")) {
							// Logs each field name with its value.
							Log.i(params[i], "::" + params[i + 1]);
							// set the entity into request, as UTF-8 text
							entity.addPart(params[i], new StringBody(params[i + 1], ContentType.create("text/plain", "UTF-8")));
						}
					}
				}
				// set the entity into request
				post.setEntity(entity);
				// execute a request
				HttpResponse httpResponse = client.execute(post, localContext);
				// getting the response string
				sResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();

				// This runs on a worker thread, so dialogs are posted to the UI thread. context
				// must be an Activity, or the cast fails into the outer catch.
				if (e instanceof ConnectTimeoutException) {

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// Pressing ok finishes the activity.
							ConstantData.getOKDialog(context, "", "Server Down.", "ok", true, new AlertNeutral() {
								@Override
								public void NeutralMathod(DialogInterface dialog, int id) {

									((Activity) context).finish();
								}
							});
						}
					});
				} else if (!ConstantData.checkInternetConnection(context)) {

					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ConstantData.getOKDialog(context, "No Internet", "No Internet Connection found, please try again later", "ok", true, new AlertNeutral() {

								@Override
								public void NeutralMathod(DialogInterface dialog, int id) {
									((Activity) context).finish();
								}
							});
						}
					});

				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Null whenever the request failed.
		return sResponse;
	}

	/**
	 * calls when new data available.
	 * 
	 * @param sResponse
	 */
	protected void onProgressUpdate(String sResponse) {
	}

	/**
	 * calls when background execution completes.
	 */
	protected void onPostExecute(String sResponse) {
		super.onPostExecute(sResponse);

		System.out.println("@@@ response ::" + sResponse);

		// code is always 0, so the default branch hands the response, or null, to delegate.
		int code = 0;
		try {
			switch (code) {
			case 1:
				delegate.backgroundMultiPartActivityResponse(sResponse);
				break;
			case 3:
				delegate.timeOut();
				break;
			case 4:
				delegate.backgroundMultiPartActivityResponse(sResponse);
				break;
			case 5:
				delegate.backgroundMultiPartActivityResponse(sResponse);
				break;
			default:

				delegate.backgroundMultiPartActivityResponse(sResponse);
				break;
			}

		} catch (Exception e) {
			System.out.println("Connection Problem :");
			e.printStackTrace();

		}
		// using try catch handle the exception that may come while dismiss the dialog.
		try {
			// pDialog is shared, so this dismisses whichever dialog was stored last, even one
			// another task showed.
			if (com.Gardebex.ConstantData.pDialog.isShowing()) {
				com.Gardebex.ConstantData.pDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
