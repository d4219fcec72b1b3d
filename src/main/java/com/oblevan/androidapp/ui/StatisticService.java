/*
 * Sends user feedback to a statistics server from an IntentService. onHandleIntent picks out the
 * feedback action, and reportFeedback encodes the fields into a URL path together with the device
 * UUID and app version. A blocking HTTP GET then delivers it. Intents are handled one at a time on
 * the service's worker thread, so the network call stays off the UI thread.
 */
package com.oblevan.androidapp.ui;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oblevan.kernel.ObleVanKernel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StatisticService extends IntentService {
	private static final String SERVICE_NAME = "com.oblevan.StatisticService";
	private static final String TAG = SERVICE_NAME;
	private static final String DEBUG_REPORT_URL = "http://stat.debug.example/app.php";
	private static final String RELEASE_REPORT_URL = "http://stat.example/app.php";
	
	public static final String TYPE_START = "start";
	public static final String TYPE_STOP = "stop";
	public static final String TYPE_PERIOD = "period";
	
	public static final String ACTION_REPORT_DEVICE = "com.oblevan.StatisticService.action.report_device";
	public static final String KEY_REPORT_TYPE = "com.oblevan.reporttype";
	
	public static final String ACTION_REPORT_FEEDBACK = "com.oblevan.StatisticService.action.report_feedback";
	public static final String KEY_FEEDBACK_MESSAGE = "com.oblevan.feedback.message";
	public static final String KEY_FEEDBACK_EMAIL = "com.oblevan.feedback.email";
	
	public StatisticService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "In StatisticService");
		
		// Only the feedback action is acted on; intents with any other action are ignored.
		if (intent.getAction().equals(ACTION_REPORT_FEEDBACK)) {
			String email = intent.getStringExtra(KEY_FEEDBACK_EMAIL);
			String message = intent.getStringExtra(KEY_FEEDBACK_MESSAGE);
			reportFeedback(email, message);
		}
	}
	
	@SuppressWarnings("unused")
	private static final String getReportUrl() {
		return RELEASE_REPORT_URL;
	}
	
	@SuppressWarnings("deprecation")
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// The 5000 ms limit bounds only connection setup; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		return new DefaultHttpClient(httpParams);
	}

	private void reportFeedback(String email, String message) {
		Log.d(TAG, "In reportFeedback");
		String url = getReportUrl();
		
		String urlEmail = null;
		String urlMsg = null;
		
		try {
			// The email is optional, while the message is always encoded. URLEncoder uses form
			// encoding, so "hi there" becomes "hi+there" and "/" becomes "%2F", which keeps each
			// value inside one path segment.
			if (email != null) {
				urlEmail = URLEncoder.encode(email, "UTF-8");
			}
			urlMsg = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "Can't encode url");
			e1.printStackTrace();
		}

		// This fallback name is kept when the package lookup fails.
		String verName = "unknownVersion";
		try {
			verName = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The path order is uuid, version, message, email, giving base +
		// "/feedback/{uuid}/{version}/{message}/{email}".
		url += "/feedback/" + ObleVanKernel.JniGetDeviceUuid() + "/" + verName + "/"
				+ urlMsg + "/" + urlEmail;
		Log.d(TAG, url);
		
		HttpGet getTask = new HttpGet(url);
		HttpClient httpClient = getHttpClient();
        try {
        	// Only the response's toString is logged. Failures are printed and otherwise dropped,
        	// so the feedback is not retried.
        	Log.d(TAG,httpClient.execute(getTask).toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
