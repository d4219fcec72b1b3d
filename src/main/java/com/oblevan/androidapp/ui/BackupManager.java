/*
 * Stores two settings for each backup, its method and its time, in two shared-preference files,
 * with the backup id turned into a string as the key. The method read falls back to
 * BACKUP_METHOD_AUTO and the time falls back to 0. getMethodText turns a method value into its
 * button label.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.oblevan.androidapp.R;

public class BackupManager {

	public static final int BACKUP_METHOD_AUTO = 0;
	public static final int BACKUP_METHOD_ONTIME = 1;
	public static final int BACKUP_METHOD_MANUAL = 2;

	private static final String TAG = BackupManager.class.getSimpleName();

	public static int getBackupMethod(final Context context, final int backupid) {
		SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPMETHOD, Context.MODE_MULTI_PROCESS);
		// A backup with no stored method counts as automatic, so a new id reads as 0.
		int backupMethod = pref.getInt(String.valueOf(backupid), BACKUP_METHOD_AUTO);
		Log.d(TAG, "DEBUG: GetBackupMethod:" + backupid + " -- " + backupMethod);
		return backupMethod;
	}

	public static int getBackupTime(final Context context, final int backupid) {
		SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPTIME, Context.MODE_MULTI_PROCESS);
		// A missing entry reads as 0, which is the same value as a stored time of 0.
		return pref.getInt(String.valueOf(backupid), 0);
	}

	public static void setBackupTime(final Context context, final int backupid, final int time) {
		SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPTIME, Context.MODE_MULTI_PROCESS);
		// commit() writes to disk before it returns. This file and key format are the ones
		// DaemonService reads when it checks scheduled backups.
		pref.edit().putInt(String.valueOf(backupid), time).commit();
	}

	public static String getMethodText(final Context context, final int backupMethod) {
		String textOfMethod = "";
		switch (backupMethod) {
			case BACKUP_METHOD_ONTIME:
				textOfMethod = context.getString(R.string.button_backup_method_ontime);
				break;
			case BACKUP_METHOD_AUTO:
			// Values outside the three constants share the auto label, so an unknown method still
			// shows some text.
			default:
				textOfMethod = context.getString(R.string.button_backup_method_auto);
				break;
			case BACKUP_METHOD_MANUAL:
				textOfMethod = context.getString(R.string.button_backup_method_manual);
				break;
		}
		return textOfMethod;
	}
}
