/*
 * Loads backup records on a background thread through a native kernel query and returns them as an
 * array, and runs a new query each time it is started.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanKernel;

import java.util.ArrayList;

class LocalBackupLoader extends AsyncTaskLoader<ObleVanBackupInfo[]> {

	Context context;

	private final static String TAG = LocalBackupLoader.class.getSimpleName();

	public LocalBackupLoader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public ObleVanBackupInfo[] loadInBackground() {
		Log.d(TAG, "Start loading syncdirs");

		ArrayList<ObleVanBackupInfo> backupsArray = new ArrayList<>();

		// The kernel call adds entries to backupsArray; a nonzero error number is reported, but
		// the entries added are still returned, and when none were added the result is an empty
		// array, not null.
		int errornum = ObleVanKernel.JniQueryBackupInfo(backupsArray);
		if (errornum != 0) {
			ObleVanUtil.processKernelErrorNumber(context, errornum);
		}

		ObleVanBackupInfo[] backupinfos = backupsArray
				.toArray(new ObleVanBackupInfo[backupsArray.size()]);

		Log.d(TAG, "Finish loading syncdirs :" + backupinfos.length);

		return backupinfos;
	}

	@Override
	protected void onStartLoading() {
		// forceLoad discards any earlier result, so each start runs the query again.
		forceLoad();
	}

}
