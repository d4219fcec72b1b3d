/*
 * Runs as a foreground service with an ongoing notification and receives start intents with one of
 * three actions. The static helpers send resume and pause actions from activities to keep a count
 * of active activities. When a pause or screen-off event leaves that count at zero for 10 seconds
 * and power save mode is on, the kernel is set to background mode. The next resume sets it back to
 * foreground. A repeating alarm sends the backup-time action every five minutes, and each backup
 * whose stored time falls in the current hour and five-minute bucket is synced once.
 */
package com.oblevan.androidapp.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

import java.util.Calendar;
import java.util.Map;

public class DaemonService extends Service {

    private static final String TAG = DaemonService.class.getSimpleName();
    private static final int NOTIFICATION_ON_GOING_ID = 9527;
    /**
     * This is 60000 ms, and it is passed to the kernel when it is set to background mode.
     */
    private final static int DEFAULT_BACKGROUND_INTERVEL = 1 * 60 * 1000; //millsecond
    /**
     * The quiet period after the last pause before the background switch is tried.
     */
    private final static int DELAY_SETBACKGROUND = 10 * 1000;
    /**
     * The repeat interval of the alarm that checks backup times.
     */
    private final static int INTERVAL_CHECK_BACKUP = 5 * 60 * 1000;
    boolean mBound = false;
    /**
     * The number of activities between resume and pause. The increase and decrease methods keep it
     * at zero or above.
     */
    int mActiveActivityCount = 0;
    /**
     * Records that JniSetForeground was the last mode call, so repeated resumes do not call it
     * again.
     */
    boolean mIsKernelForeground = false;
    Handler mHandler = null;

    public boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    // puts the kernel in background mode when no activity is active and power save mode is on
    Runnable mSetKernelBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "DEBUG: active activity count:" + mActiveActivityCount);
            // A resume during the 10-second wait does not cancel this runnable. The runnable still
            // runs, but it sees a count above zero and does nothing.
            if (mActiveActivityCount == 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DaemonService.this);
                boolean powerSaveMode = prefs.getBoolean(getString(R.string.pref_key_power_save_mode), false);
                Log.e(TAG, "DEBUG: Power Save Mode:" + powerSaveMode);
                // When power save mode is off, the kernel is left in foreground mode and
                // mIsKernelForeground stays true.
                if (powerSaveMode) {
                    ObleVanKernel.JniSetBackground(DEFAULT_BACKGROUND_INTERVEL);
                    mIsKernelForeground = false;
                }
            }
        }
    };

    /**
     * Only screen-off is registered. The count is cleared so the background switch ignores
     * activities that never paused. The decrease call then leaves it at 0 and schedules the
     * switch.
     */
    BroadcastReceiver mScreenSateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "DEBUG: Screen Off");
            mActiveActivityCount = 0;
            decreaseActiveActivityCount();
        }
    };

	/* 
     * Service Lifecycle
	 */

    public static final String ACTION_ACTIVITY_ONPAUSE = "com.oblevan.activity_onpause";
    public static final String ACTION_ACTIVITY_ONRESUME = "com.oblevan.activity_onresume";
    public static final String ACTION_BACKUP_ONTIME = "com.oblevan.backup_ontime";

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy. These calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mScreenSateReceiver, screenStateFilter);

        // onCreate runs on the main thread, so the handler posts there. It exists before any
        // onStartCommand uses it.
        mHandler = new Handler();
        // Calls startForeground with the ongoing notification.
        registerNotificationIcon();
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + INTERVAL_CHECK_BACKUP, INTERVAL_CHECK_BACKUP, getBackupOntimeIntent());
    }

    /**
     * Builds an equal intent each time, with the same component, action and request code 0. This
     * lets the cancel in onDestroy match the alarm set in onCreate.
     */
    private PendingIntent getBackupOntimeIntent() {
        Intent intent = new Intent(this, DaemonService.class);
        intent.setAction(ACTION_BACKUP_ONTIME);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "daemon service started");
        // Actions other than these three are ignored.
        switch (intent.getAction()) {
            case ACTION_ACTIVITY_ONPAUSE:
                decreaseActiveActivityCount();
                break;
            case ACTION_ACTIVITY_ONRESUME:
                increaseActiveActivityCount();
                break;
            case ACTION_BACKUP_ONTIME:
                checkBackupOntime();
                break;
        }

        // The system does not restart the service after killing it. The next alarm or activity
        // intent starts it again.
        return START_NOT_STICKY;
    }

    private void checkBackupOntime() {
        Log.d(TAG, "DEBUG: begin check backup ontime");
        Map<String, ?> timeMap = getAllBackupEntry(this);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMin = Calendar.getInstance().get(Calendar.MINUTE);
        for (String key : timeMap.keySet()) {
            // Assumes each entry is an int. Both setBackupTime methods store ints under this file.
            int time = (Integer) timeMap.get(key);
            // time counts seconds since midnight. For example, 30720 gives dueHour 8 and dueMin
            // (30720 % 3600) / 60 = 32.
            int dueHour= time / (60 * 60);
            int dueMin = (time % (60 * 60)) / 60;
            Log.d(TAG, "DEBUG:" + key + ":" + time);
            // Minutes match by 5-minute bucket. A time due at 8:32 fires for any check between
            // 8:30 and 8:34, and again for each further check in that bucket. A time of -1 marks a
            // backup with no schedule, which never fires.
            if (time >= 0 && currentHour == dueHour && ((currentMin / 5 == dueMin / 5 ))) {
                // The key was written with String.valueOf(backupid), so parsing it gives back the
                // id.
                int backupid = Integer.parseInt(key);
                Log.d(TAG, "DEBUG: should backup ontime:" + backupid);
                ObleVanKernel.JniSyncOnce(backupid);
            }
        }

    }

    private void decreaseActiveActivityCount() {
        Log.d(TAG, "DEBUG: Decrease activity count from " + mActiveActivityCount);
        if (mActiveActivityCount > 0) {
            --mActiveActivityCount;
        }

        // Removing before posting means only the latest pause counts. With pauses at 0 s and 4 s,
        // the runnable runs at 14 s.
        mHandler.removeCallbacks(mSetKernelBackgroundRunnable);
        mHandler.postDelayed(mSetKernelBackgroundRunnable, DELAY_SETBACKGROUND);
    }

    private void increaseActiveActivityCount() {
        Log.d(TAG, "DEBUG: Increase activity count from " + mActiveActivityCount);
        // Starts again from 0 if the count is ever negative, so one resume gives a count of 1.
        if(mActiveActivityCount < 0) {
            mActiveActivityCount = 0;
        }
        ++mActiveActivityCount;

        if (mIsKernelForeground == false) {
            ObleVanKernel.JniSetForeground();
            Log.d(TAG, "DEBUG: Will Start foreground");
        }
        mIsKernelForeground = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // true also removes the ongoing notification.
        stopForeground(true);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(getBackupOntimeIntent());

        unregisterReceiver(mScreenSateReceiver);
        if (mHandler != null) mHandler.removeCallbacks(mSetKernelBackgroundRunnable);
        Log.i(TAG, "Lifecycle: onDestroy()");
    }

    /**
     * Builds the ongoing notification and makes the service foreground with id 9527. Tapping it
     * opens MainActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance instead
     * of stacking a new one.
     */
    private void registerNotificationIcon() {

        NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(DaemonService.this);
        noteBuilder.setSmallIcon(R.drawable.ic_stat_oblevan);
        noteBuilder.setContentTitle(getString(R.string.app_name));
        noteBuilder.setContentText(getString(R.string.hint_notification_running));
        noteBuilder.setWhen(System.currentTimeMillis());
        noteBuilder.setTicker(getString(R.string.hint_notification_running));

        // Create an explicit intent for an Activity in your app
        Intent i = new Intent(DaemonService.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(DaemonService.this, 0, i, 0);
        noteBuilder.setContentIntent(pi);

        startForeground(NOTIFICATION_ON_GOING_ID, noteBuilder.build());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /*
     * Static Helper method
	 */

    public static void oblevanActivityOnResume(Context context) {
        // Activities should pair this call in onResume with oblevanActivityOnPause in onPause, so
        // the count stays balanced.
        Intent intent = new Intent(context, DaemonService.class);
        intent.setAction(ACTION_ACTIVITY_ONRESUME);
        context.startService(intent);
    }

    /**
     * Sends the pause action, which lowers the count and restarts the 10-second background timer.
     */
    public static void oblevanActivityOnPause(Context context) {
        Intent intent = new Intent(context, DaemonService.class);
        intent.setAction(ACTION_ACTIVITY_ONPAUSE);
        context.startService(intent);
    }

   /**
    * Writes the same file and key format as BackupManager.setBackupTime. commit() finishes before
    * the next alarm check can read the file.
    */
   public static void setBackupTime(final Context context, final int backupid, final int time) {
       SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPTIME, Context.MODE_MULTI_PROCESS);
       pref.edit().putInt(String.valueOf(backupid), time).commit();
   }

    /**
     * Once its entry is removed, the backup id is no longer checked by checkBackupOntime.
     */
    public static void removeBackupTime(final Context context, final int backupid) {
        SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPTIME, Context.MODE_MULTI_PROCESS);
        pref.edit().remove(String.valueOf(backupid)).commit();
    }

    /**
     * Returns every stored entry, keyed by the backup id as a string and valued by its time.
     */
    public static Map<String, ?> getAllBackupEntry(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constant.APP_SHARED_PREFERENCE_BACKUPTIME, Context.MODE_MULTI_PROCESS);
        return pref.getAll();
    }
}
