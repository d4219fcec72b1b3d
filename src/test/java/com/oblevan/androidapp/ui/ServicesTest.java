/*
 * Tests how DaemonService reacts to start commands and what requests the statistics service sends,
 * with a kernel started and the daemon created in setUp. Commands are delivered by calling
 * onStartCommand directly. Delays are simulated by idling the main looper instead of waiting. The
 * kernel's background state is read from ShadowObleVanKernel. The on-time backup test builds
 * several backups, each with a target device and a time of day, and then checks which of them
 * produced a file on the target.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ShadowObleVanKernel;
import com.oblevan.statserver.StatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Created but never started through an intent, so each action below arrives only through
     * send().
     */
    DaemonService daemon;

    @Before
    public void setUp() {
        startKernel();
        daemon = Robolectric.buildService(DaemonService.class).create().get();
    }

    private void send(String... actions) {
        for (String action : actions) {
            // Uses start id 1 for every call, since these tests look only at the action.
            daemon.onStartCommand(new Intent(daemon, DaemonService.class).setAction(action), 0, 1);
        }
    }

    private void setPowerSave(boolean on) {
        // Written straight to the default shared preferences, which the daemon reads when a pause
        // comes in.
        PreferenceManager.getDefaultSharedPreferences(daemon).edit()
                .putBoolean(daemon.getString(R.string.pref_key_power_save_mode), on).commit();
    }

    @Test
    public void createdServiceRunsInTheForegroundAndSetsTheOnTimeCheck() {
        assertNotNull(shadowOf(daemon).getLastForegroundNotification());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) daemon.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The on-time check repeats every 5 minutes, which is 300000 ms.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(DaemonService.ACTION_BACKUP_ONTIME, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void lastPauseWithPowerSavePutsTheKernelInBackgroundAfterTenSecondsAndAResumeBringsItBack() {
        setPowerSave(true);
        // Two resumes followed by two pauses, so the second pause is the one that leaves no
        // activity resumed.
        send(DaemonService.ACTION_ACTIVITY_ONRESUME, DaemonService.ACTION_ACTIVITY_ONRESUME,
                DaemonService.ACTION_ACTIVITY_ONPAUSE, DaemonService.ACTION_ACTIVITY_ONPAUSE);
        // The switch to background is delayed: it has not happened after 9 seconds and has
        // happened after 10.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(ShadowObleVanKernel.isBackground());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowObleVanKernel.isBackground());

        send(DaemonService.ACTION_ACTIVITY_ONRESUME);
        assertFalse(ShadowObleVanKernel.isBackground());
    }

    @Test
    public void kernelStaysInForegroundWithPowerSaveOffOrAResumeWithinTenSeconds() {
        // The power-save preference has not been set yet, so a pause followed by 10 seconds leaves
        // the kernel in the foreground.
        send(DaemonService.ACTION_ACTIVITY_ONRESUME, DaemonService.ACTION_ACTIVITY_ONPAUSE);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(ShadowObleVanKernel.isBackground());

        setPowerSave(true);
        send(DaemonService.ACTION_ACTIVITY_ONRESUME, DaemonService.ACTION_ACTIVITY_ONPAUSE);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A resume 5 seconds after the pause cancels the pending switch, so the full 10 seconds
        // that follow change nothing.
        send(DaemonService.ACTION_ACTIVITY_ONRESUME);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(ShadowObleVanKernel.isBackground());
    }

    private File backupWithTarget(String name, int secondsOfDay) throws Exception {
        // A local folder named after the backup, holding one file a.txt, becomes the backup
        // source.
        File root = write(new File(Environment.getExternalStorageDirectory(), name));
        write(new File(root, "a.txt"), "a");
        ObleVanBackupInfo info = new ObleVanBackupInfo();
        ObleVanKernel.JniCreateBackup(name, root.getPath(), info);
        remote("PC-A", "");
        java.util.ArrayList<com.oblevan.kernel.ObleVanDeviceInfo> devices = new java.util.ArrayList<>();
        // Takes the first listed device as the target and would throw if the kernel listed none.
        ObleVanKernel.JniListBackupTargetDevice(info.getBackupId(), devices);
        ObleVanKernel.JniAddBackupTargetDevice(info.getBackupId(), devices.get(0).getDeviceId(), name);
        // The time is given in seconds since local midnight, and -1 means no schedule.
        DaemonService.setBackupTime(daemon, info.getBackupId(), secondsOfDay);
        // The place a.txt lands once this backup has run to the target.
        return new File(daemon.getFilesDir(), "network/PC-A/" + name + "/a.txt");
    }

    @Test
    public void onTimeCheckRunsTheBackupThatIsDueAndNotTheOthers() throws Exception {
        // Local time is 00:01, where a backup without a schedule (-1) must not be taken as due.
        TimeZone zone = TimeZone.getDefault();
        // Sets the offset so that local time-of-day comes to 00:01:30. For example, at 15:00 UTC
        // the offset is 90 s minus 15 h, which is -14h58m30s. That falls at or below -12 h, so 24
        // h is added, giving +9h01m30s and a local time of 00:01:30.
        long offset = 90 * 1000 - System.currentTimeMillis() % (24 * 3600 * 1000);
        offset += offset <= -12 * 3600 * 1000 ? 24 * 3600 * 1000 : 0;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Midnight"));
        try {
            Calendar now = Calendar.getInstance();
            // At 00:01 this gives 60, and "Later" then gets (60 + 7200) % 86400 = 7260, which is
            // 02:01.
            int secondsNow = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
            File due = backupWithTarget("Due", secondsNow);
            File later = backupWithTarget("Later", (secondsNow + 2 * 3600) % (24 * 3600));
            File unscheduled = backupWithTarget("Manual", -1);
            send(DaemonService.ACTION_BACKUP_ONTIME);
            assertTrue(due.isFile());
            assertFalse(later.exists());
            assertFalse(unscheduled.exists());
        } finally {
            // Restored in finally so that the altered default zone cannot leak into later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void feedbackReachesTheStatisticsServerAndOtherActionsSendNothing() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StatServer server = new StatServer(80)) {
            StatisticService service = Robolectric.buildService(StatisticService.class).create().get();
            service.onHandleIntent(new Intent(StatisticService.ACTION_REPORT_DEVICE));
            service.onHandleIntent(new Intent(StatisticService.ACTION_REPORT_FEEDBACK)
                    .putExtra(StatisticService.KEY_FEEDBACK_MESSAGE, "hi there")
                    .putExtra(StatisticService.KEY_FEEDBACK_EMAIL, "me@example.com"));
            // Only the feedback request arrives. Its message and email are form-encoded, so the
            // space becomes "+" and "@" becomes "%40".
            assertEquals(Collections.singletonList("/app.php/feedback/" + ObleVanKernel.JniGetDeviceUuid()
                    + "/1.0/hi+there/me%40example.com"), server.getPaths());
        }
    }
}
