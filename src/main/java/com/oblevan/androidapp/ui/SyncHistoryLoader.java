/*
 * Loads the sync history list off the main thread by asking the kernel for entries of the
 * all-types history kind and returning them as an array. Each start of the loader forces a fresh
 * query.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.oblevan.kernel.ObleVanHistoryInfo;
import com.oblevan.kernel.ObleVanKernel;

import java.util.ArrayList;

class SyncHistoryLoader extends AsyncTaskLoader<ObleVanHistoryInfo[]>
{
	private final static String TAG = SyncHistoryLoader.class.getSimpleName();
	
	
	public SyncHistoryLoader(Context context) {
    	super(context);
	}
	
	
	@Override
	public ObleVanHistoryInfo[] loadInBackground() 
	{
		Log.d(TAG, "Start loading history");
		ArrayList<ObleVanHistoryInfo> historiesArray = new ArrayList<ObleVanHistoryInfo>();
		int errornum = ObleVanKernel.JniQueryHistoryInfo(0, -1, ObleVanKernel.KERNEL_HISTORY_TYPE_ALL, historiesArray);
		// Any kernel error yields an empty array, never null, so the result can be iterated
		// without a null check.
		if(errornum != 0)
			return new ObleVanHistoryInfo[0];
		return historiesArray.toArray(new ObleVanHistoryInfo[historiesArray.size()]);
	}
    
    @Override
    protected void onStartLoading() 
    {
    	forceLoad();
    }
}
