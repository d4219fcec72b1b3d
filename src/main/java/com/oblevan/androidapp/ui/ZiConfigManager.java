/*
 * Holds one app-wide flag recording whether init has run. init is synchronized, so concurrent
 * calls set the flag once and later calls only log.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.util.Log;

public enum ZiConfigManager {
	INSTANCE;
	
	public static ZiConfigManager getInstance(){
		return INSTANCE;
	}
	
	private static final String TAG = "com.oblevan."+ZiConfigManager.class.getSimpleName();
	private boolean isInit = false;
	
	
	public synchronized void init(Context context)
	{
		if(isInit == true){
			Log.d(TAG, "ZiConfigManager already inited");
		}else{
			isInit = true;
			
		}
	}
}
