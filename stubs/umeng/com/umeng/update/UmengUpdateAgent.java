/*
 * Stand-in for the Umeng update SDK, which is not served. It knows no newer version: a check
 * answers "no Wi-Fi" while no Wi-Fi network is connected, else "latest".
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_LATEST = 1;
	private static final int STATUS_NO_WIFI = 2;

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Empty here, unlike the Umeng SDK, which switches delta updates.
	 */
	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void forceUpdate(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Unlike the Umeng SDK, no server is asked, so status 0 never comes.
		final int status = wifi != null && wifi.isConnected() ? STATUS_LATEST : STATUS_NO_WIFI;
		final UmengUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage(response.updateLog).setPositiveButton(android.R.string.ok, null).show();
	}
}
