/*
 * Serves as the launch entry point. It sets up the shared ImageLoader, then hands off to
 * SplashActivity and finishes so that it does not stay on the back stack. It also reports resume
 * and pause to MobclickAgent analytics.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {

	// Shared Preference Key
	private static final String SHARED_PREF_KEY_FIRST_RUN = "com.oblevan.sharedprefkey_firstrun";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = getSharedPreferences("com.oblevan.start_activity",
				Activity.MODE_PRIVATE);
		
        // Initialize ImageLoader with configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        	.memoryCacheSize(2 * 1024 * 1024)
        	.discCacheSize(8 * 1024 * 1024).build();
        
        ImageLoader.getInstance().init(config);
        
		Intent i;
		// The first-run flag defaults to true when unset; either value launches SplashActivity.
		if (pref.getBoolean(SHARED_PREF_KEY_FIRST_RUN, true)) {
			i = new Intent(getApplicationContext(), SplashActivity.class);
		} else {
			i = new Intent(getApplicationContext(), SplashActivity.class);
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
