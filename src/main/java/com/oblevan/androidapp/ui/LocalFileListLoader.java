/*
 * Lists one directory on a background thread for the browser fragment. Names starting with a dot
 * are dropped unless hidden files are shown, non-directories are dropped in directory-only mode,
 * and the rest are sorted with FileComparator. Below the top root a parent entry is put first.
 * Every start forces a new load, so each restartLoader reads the disk again.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class LocalFileListLoader extends AsyncTaskLoader<File[]> {

	private static final String TAG = "com.oblevan.LocalFileListLoader";
	
	private String mSubtreeRoot;
	private String mTopRoot;
	private boolean mIsShowHidden = false;
	private boolean mIsDirOnly = false;

	public LocalFileListLoader(Context context, String localDirRoot, String localTopRoot,
			boolean showHidden, boolean dirOnly) {
		super(context);

		mSubtreeRoot = localDirRoot;
		mTopRoot = localTopRoot;
		mIsShowHidden = showHidden;
		mIsDirOnly = dirOnly;
	}

	@Override
	public File[] loadInBackground() {

		Log.d(TAG, "start loading, root= " + mSubtreeRoot);

		File f = new File(mSubtreeRoot);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if (filename.startsWith(".") && !mIsShowHidden) {
					return false;
				}

				if (!mIsDirOnly) {
					return true;
				} else {
					// Directory-only mode checks each name on disk, with the path built from the
					// listed directory and the name.
					File f = new File (dir.getAbsolutePath() + File.separator + filename);
					return f.isDirectory();
				}
			}
		};
		File[] result = f.listFiles(filter);
		if (result != null) {
			Arrays.sort(result, new FileComparator());
		}
		
		// Prepend a ".." entry for the parent dir unless at the top root
		if (!mSubtreeRoot.equals(mTopRoot)) {
			// A null listing, from an unreadable path or a non-directory, still yields the parent
			// entry alone; three children give an array of four with the parent at index 0.
			File[] newResult = new File[(result != null ? result.length : 0) + 1];
			newResult[0] = new File(ObleVanUtil.dirname(mSubtreeRoot));
			for (int i=1; i<newResult.length; i++) {
				newResult[i] = result[i-1];
			}
			return newResult;
		}
		return result;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
