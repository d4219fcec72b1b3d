/*
 * A background loader fetches a remote directory listing for a sync id and path through the native
 * kernel. It sorts the entries with directories first and names ascending within each group, and
 * gives each entry the listed path as its parent. onStartLoading forces a fresh load every time
 * the loader starts.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.oblevan.kernel.ObleVanFileMeta;
import com.oblevan.kernel.ObleVanKernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

class RemoteListSyncLoader extends AsyncTaskLoader<ObleVanFileMeta[]> {
	private static final String TAG = RemoteListSyncLoader.class.getSimpleName();
	
	int syncId;
	String path;
	Context context;
	
	public RemoteListSyncLoader(Context context, int syncId, String path) {
		super(context);
		this.context = context;
		this.syncId = syncId;
		this.path = path;
	}

	@Override
	public ObleVanFileMeta[] loadInBackground() {
		Log.w(TAG, "Start ListSync");
		ArrayList<ObleVanFileMeta> filesArray = new ArrayList<ObleVanFileMeta>();
		int errornum = ObleVanKernel.JniListSync(syncId, path, filesArray);
		// A nonzero kernel error is reported, but whatever entries were filled in are still sorted
		// and returned, possibly as an empty array.
		if (errornum != 0) {
			ObleVanUtil.processKernelErrorNumber(context, errornum);
		}
		ObleVanFileMeta[] filemetas = filesArray.toArray(new ObleVanFileMeta[filesArray
		                                                      				.size()]);
		Log.w(TAG, "End ListSync");
		// Directories always precede files, and ties compare names with String.compareTo. For
		// example, directory "b" sorts before file "a", and "B" before "a".
		Arrays.sort(filemetas, new Comparator<ObleVanFileMeta>() {
			@Override
			public int compare(ObleVanFileMeta lhs, ObleVanFileMeta rhs) {
				return lhs.isDir() == rhs.isDir() ? lhs.getName().compareTo(
						rhs.getName()) : (lhs.isDir() ? -1 : 1);
			}
		});
		for (ObleVanFileMeta filemeta : filemetas) {
			filemeta.setParent(path);
		}
		return filemetas;
	}
	
	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
