/*
 * Covers the backup tab and the per-backup info screen against the kernel started in setUp, with a
 * remote device PC-A whose folder receives copied files. createBackup writes a two-file folder on
 * external storage and registers it through JniCreateBackup. openInfo starts
 * BackupItemInfoActivity on a backup and waits for its status, and addTarget picks the first peer
 * in the device dialog. The tests cover the album row built on DCIM, sorting and DCIM refusal when
 * folders are added, status figures, enabling, timed methods kept for DaemonService, manual
 * copying and deletion. Each checks the views and reads the state back from the kernel.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanKernel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    File dcim;
    File device;

    @Before
    public void setUp() throws Exception {
        startKernel();
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Files backed up to PC-A appear under this folder, by backup name.
        device = remote("PC-A", "");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ObleVanBackupInfo createBackup(String name) throws Exception {
        File root = write(new File(Environment.getExternalStorageDirectory(), name));
        // The two files hold 1 and 2 bytes, so the status counts two files still to upload.
        write(new File(root, "1.mp3"), "1");
        write(new File(root, "2.mp3"), "22");
        ObleVanBackupInfo info = new ObleVanBackupInfo();
        // The kernel fills info in place and must return 0; the filled object is what the info
        // screen receives.
        assertEquals(0, ObleVanKernel.JniCreateBackup(name, root.getPath(), info));
        return info;
    }

    private MainActivity main;

    private BackupListFragment openBackupTab() {
        main = Robolectric.setupActivity(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("backup");
        main.getSupportFragmentManager().executePendingTransactions();
        BackupListFragment fragment = (BackupListFragment) main.getSupportFragmentManager().findFragmentByTag("backup");
        waitUntil(() -> fragment.listBackup.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private BackupItemInfoActivity openInfo(ObleVanBackupInfo info) {
        Intent intent = new Intent();
        // The type is 2 here, unlike the 1 that the album row sends.
        intent.putExtra(BackupItemInfoActivity.BUNDLE_KEY_BACKUP_TYPE, 2);
        intent.putExtra(BackupItemInfoActivity.BUNDLE_KEY_BACKUP_OBJ, info);
        BackupItemInfoActivity activity = Robolectric.buildActivity(BackupItemInfoActivity.class, intent).setup().get();
        // mStatus is set only once the screen has loaded the backup's state, so the tests wait for
        // it before clicking.
        waitUntil(() -> activity.mStatus != null);
        return activity;
    }

    private void addTarget(BackupItemInfoActivity activity) {
        activity.findViewById(R.id.backup_device).performClick();
        // Row 0 of the peer list is PC-A, the only remote device.
        clickRow((ListView) dialog().findViewById(R.id.list_peerlist), 0);
        // currentStatus appears only after a target is set, and the tests for status figures and
        // manual copying depend on it.
        waitUntil(() -> activity.mStatus.currentStatus != null);
    }

    private static String statusText(Activity activity, int item) {
        return text(activity.findViewById(item), R.id.settingitem_status_text);
    }

    /** An external storage without a DCIM folder. */
    @Implements(Environment.class)
    public static class EnvironmentWithoutDcim {
        /**
         * Points every public directory into a cache subfolder that nothing creates, so DCIM is
         * missing while the storage root is left as it is.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/" + type);
        }
    }

    @Test
    @Config(shadows = EnvironmentWithoutDcim.class)
    public void albumRowIsUnavailableWithoutDcim() {
        BackupListFragment fragment = openBackupTab();
        assertEquals(main.getString(R.string.button_backup_method_unavailable),
                fragment.txViewAlbumBackupStatus.getText().toString());
        // Without DCIM, tapping the album row only shows a toast.
        fragment.viewAlbumBackup.performClick();
        assertEquals(main.getString(R.string.toast_album_backup_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumRowIsADisabledBackupOfDcim() {
        BackupListFragment fragment = openBackupTab();
        assertEquals(main.getString(R.string.button_backup_method_none), fragment.txViewAlbumBackupStatus.getText().toString());
        ObleVanBackupInfo album = fragment.albumBackup;
        assertEquals(dcim.getPath(), album.getSrcTree().getTreeRoot());
        // The album backup exists in the kernel but is disabled.
        assertFalse(ObleVanKernel.JniQueryBackupInfoById(album.getBackupId()).isBackupEnabled());
        fragment.viewAlbumBackup.performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupItemInfoActivity.class.getName(), info.getComponent().getClassName());
        // The album row opens the info screen with type 1.
        assertEquals(1, info.getIntExtra(BackupItemInfoActivity.BUNDLE_KEY_BACKUP_TYPE, 0));
    }

    @Test
    public void folderBackupsAreSortedAndAddingOneRefusesDcimAndOpensItsInfo() throws Exception {
        createBackup("zeta");
        createBackup("Alpha");
        BackupListFragment fragment = openBackupTab();
        // The list fills in later, so the test waits until both backups are shown.
        waitUntil(() -> fragment.backupAdapter.getCount() == 2);
        // Alpha comes first although it was created after zeta, so the list is ordered by name,
        // not by creation.
        assertEquals("Alpha", fragment.backupAdapter.getItem(0).getBackupName());
        assertEquals("zeta", fragment.backupAdapter.getItem(1).getBackupName());

        assertEquals(View.VISIBLE, main.getActionBar().getCustomView().getVisibility());
        main.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_add).performClick();
        Intent chooserIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A folder inside DCIM is refused with a toast, and no info screen is opened.
        shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, new Intent().putExtra(
                LocalFolderChooserActivity.RESULT_KEY_CHOSEN_FOLDER, new File(dcim, "Camera").getPath()));
        assertEquals(main.getString(R.string.toast_dcim_already_backup), ShadowToast.getTextOfLatestToast());

        main.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_add).performClick();
        // Choosing with no name creates a backup of the storage root, as the check below confirms,
        // and opens its info screen.
        choose(main, null);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupItemInfoActivity.class.getName(), info.getComponent().getClassName());
        ObleVanBackupInfo created = (ObleVanBackupInfo) info.getSerializableExtra(BackupItemInfoActivity.BUNDLE_KEY_BACKUP_OBJ);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), created.getSrcTree().getTreeRoot());

        // A sibling of DCIM is a folder like any other, and a name keeps its dots.
        for (String name : new String[] {"DCIM-prints", "Zines.v2"}) {
            main.getActionBar().getCustomView().findViewById(R.id.btn_actionbar_add).performClick();
            chooserIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, new Intent().putExtra(
                    LocalFolderChooserActivity.RESULT_KEY_CHOSEN_FOLDER,
                    write(new File(dcim.getParentFile(), name)).getPath()));
            created = (ObleVanBackupInfo) shadowOf(main).getNextStartedActivity()
                    .getSerializableExtra(BackupItemInfoActivity.BUNDLE_KEY_BACKUP_OBJ);
            assertEquals(name, created.getBackupName());
        }
    }

    @Test
    public void statusFiguresShowAfterATargetDeviceIsAdded() throws Exception {
        BackupItemInfoActivity activity = openInfo(createBackup("Music"));
        assertEquals("Music", activity.getTitle());
        // Until a target is added, the device row shows the none hint.
        assertEquals(activity.getString(R.string.hint_backup_device_none), statusText(activity, R.id.backup_device));

        addTarget(activity);
        assertEquals("PC-A", statusText(activity, R.id.backup_device));
        // The status is two lines: 0 already uploaded and 2 still to upload, one for each file of
        // createBackup.
        assertEquals(activity.getString(R.string.hint_backup_already_upload, 0) + "\n"
                + activity.getString(R.string.hint_backup_need_upload, 2), text(activity.getWindow().getDecorView(),
                R.id.hint_backup_status));
        assertEquals(activity.getString(R.string.hint_backup_last_time_none), text(activity.getWindow().getDecorView(),
                R.id.hint_backup_lastsync));
    }

    @Test
    public void switchDisablesAndEnablesTheBackup() throws Exception {
        ObleVanBackupInfo info = createBackup("Music");
        BackupItemInfoActivity activity = openInfo(info);
        View item = activity.findViewById(R.id.item_backup_switch);
        item.performClick();
        assertFalse(ObleVanKernel.JniQueryBackupInfoById(info.getBackupId()).isBackupEnabled());
        item.performClick();
        assertTrue(ObleVanKernel.JniQueryBackupInfoById(info.getBackupId()).isBackupEnabled());
        // Disabling also records an analytics event, which can be read back from
        // MobclickAgent.RECORDS.
        assertTrue(com.umeng.analytics.MobclickAgent.RECORDS.contains("event:" + Constant.UMENG_EVENT_BACKUP_DISABLE));
    }

    @Test
    public void onTimeMethodKeepsItsTimeForTheDaemonAndOtherMethodsNone() throws Exception {
        ObleVanBackupInfo info = createBackup("Music");
        BackupItemInfoActivity activity = openInfo(info);
        addTarget(activity);
        String key = String.valueOf(info.getBackupId());

        activity.findViewById(R.id.backup_method).performClick();
        // Row 1 of the method list is the timed method and opens a time picker.
        clickRow((ListView) dialog().findViewById(R.id.list_backupmethod), 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The daemon keeps the time in seconds, keyed by the backup id as a string: 8:30 gives
        // 8*3600 + 30*60 = 30600.
        assertEquals(8 * 3600 + 30 * 60, DaemonService.getAllBackupEntry(activity).get(key));
        assertEquals(activity.getString(R.string.button_backup_method_ontime) + " "
                + activity.getString(R.string.hint_backup_ontime, "08:30"), statusText(activity, R.id.backup_method));
        assertEquals(BackupManager.BACKUP_METHOD_ONTIME,
                ObleVanKernel.JniQueryBackupInfoById(info.getBackupId()).getBackupMethod());

        activity.findViewById(R.id.backup_method).performClick();
        clickRow((ListView) dialog().findViewById(R.id.list_backupmethod), 2);
        // Picking row 2 keeps the daemon entry but sets it to -1 instead of removing it.
        assertEquals(-1, DaemonService.getAllBackupEntry(activity).get(key));
    }

    @Test
    public void manualBackupCopiesTheFilesToTheDevice() throws Exception {
        BackupItemInfoActivity activity = openInfo(createBackup("Music"));
        activity.findViewById(R.id.btn_manual_backup).performClick();
        // Without a target, the manual backup only shows a toast.
        assertEquals(activity.getString(R.string.toast_backup_no_device), ShadowToast.getTextOfLatestToast());

        addTarget(activity);
        activity.findViewById(R.id.btn_manual_backup).performClick();
        // The files are on the device right after the click, under the backup's name. Only the
        // status count is awaited.
        assertTrue(new File(device, "Music/1.mp3").isFile());
        assertTrue(new File(device, "Music/2.mp3").isFile());
        waitUntil(() -> activity.mStatus.currentStatus.getConsistentFileCount() == 2);
    }

    @Test
    public void deleteRemovesTheBackupAndItsTime() throws Exception {
        ObleVanBackupInfo info = createBackup("Music");
        BackupItemInfoActivity activity = openInfo(info);
        // A stored time is added first, so the test can see that deletion removes it too.
        BackupManager.setBackupTime(activity, info.getBackupId(), 3600);

        activity.findViewById(R.id.btn_delete_backup).performClick();
        confirm();
        // After confirmation the kernel no longer knows the id, the daemon entry is gone and the
        // screen closes.
        assertNull(ObleVanKernel.JniQueryBackupInfoById(info.getBackupId()));
        assertFalse(DaemonService.getAllBackupEntry(activity).containsKey(String.valueOf(info.getBackupId())));
        assertTrue(activity.isFinishing());
    }
}
