package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

import java.util.UUID;

/**
 * Starts the kernel with the app's files dir and this device's uuid, then opens MainActivity. If
 * the kernel fails to start, the warning is shown and the splash stays.
 */
public class SplashActivity extends Activity {
	private static final String PREF_KEY_DEVICE_UUID = "com.oblevan.sharedprefkey_device_uuid";
	private static final long SPLASH_DELAY = 1500;

	/**
	 * The kernel lives as long as the process, so it is started once.
	 */
	static boolean sKernelStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		int error = 0;
		if (!sKernelStarted) {
			error = ObleVanKernel.init(getFilesDir().getAbsolutePath(), getDeviceUuid());
			sKernelStarted = error == 0;
		}
		if (error == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}, SPLASH_DELAY);
		} else {
			((TextView) findViewById(R.id.tx_splash_copyright)).setText(getString(R.string.warning_kernel_fail)
					+ "\n" + getString(R.string.warning_kernel_fail_hint));
		}
	}

	/**
	 * Made once and kept in the app's preferences, so the device keeps its identity.
	 */
	private String getDeviceUuid() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String uuid = pref.getString(PREF_KEY_DEVICE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString(PREF_KEY_DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}
}
