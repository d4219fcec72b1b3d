/*
 * Tests adding a sync by QR code. AddSyncAcitvity starts the scanner for a result; scan runs that
 * scanner on a rendered code through ScanQRCodeTest.scan and hands its result back, and
 * chooseStorage then picks external storage in the browser that follows. The kernel holds a remote
 * device PC-A with a Photos sync. The tests check whether a local tree is attached at the chosen
 * folder, and whether the remote files arrive there.
 */
package com.oblevan.androidapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.zxingclient.ScanQRCodeActivity;
import com.google.zxingclient.ScanQRCodeTest;
import com.oblevan.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddSyncTest {

    /** Scans the code in the scanner that addSync started. */
    private static void scan(AddSyncAcitvity addSync, String code) throws Exception {
        // The activity starts the scanner by itself, so the pending for-result intent is taken
        // rather than built here.
        Intent scan = shadowOf(addSync).getNextStartedActivityForResult().intent;
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan).setup().get();
        ScanQRCodeTest.scan(scanner, code);
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are delivered by hand.
        shadowOf(addSync).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, ((TextView) addSync.findViewById(R.id.text_qrcode)).getText().toString());
        // The result opens the browser in a fragment. Running pending transactions makes its
        // select button findable.
        addSync.getSupportFragmentManager().executePendingTransactions();
    }

    /** Chooses external storage in the browser that the scan opened. */
    private static void chooseStorage(AddSyncAcitvity addSync) {
        addSync.findViewById(R.id.button_file_browser_select).performClick();
        assertTrue(addSync.isFinishing());
    }

    @Test
    public void scannedSyncGetsTheChosenFolderAsItsLocalTree() throws Exception {
        Support.startKernel();
        Support.remote("PC-A", "Photos/a.jpg", "a");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddSyncAcitvity addSync = Robolectric.buildActivity(AddSyncAcitvity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The code is the Photos sync's own uuid, so it matches a known sync.
        scan(addSync, Support.sync("Photos").getSyncUuid());
        chooseStorage(addSync);

        File sdcard = Environment.getExternalStorageDirectory();
        // Choosing storage sets the sync's local tree root to the storage path, and the remote
        // Photos/a.jpg lands at its top, not under a Photos folder.
        assertEquals(sdcard.getPath(), Support.sync("Photos").getLocalTree().getTreeRoot());
        assertTrue(new File(sdcard, "a.jpg").isFile());
    }

    @Test
    public void codeThatIsNoSyncsUuidAddsNoTree() throws Exception {
        Support.startKernel();
        Support.remote("PC-A", "Photos/a.jpg", "a");
        AddSyncAcitvity addSync = Robolectric.setupActivity(AddSyncAcitvity.class);
        // A code that is no sync's uuid still leads to the browser, but choosing a folder attaches
        // nothing.
        scan(addSync, "oblevan:sync:42");
        chooseStorage(addSync);
        assertNull(Support.sync("Photos").getLocalTree());
    }

    @Test
    public void screenRecreatedAfterTheScanKeepsTheCodeAndDoesNotScanAgain() throws Exception {
        Support.startKernel();
        Support.remote("PC-A", "Photos/a.jpg", "a");
        ActivityController<AddSyncAcitvity> controller = Robolectric.buildActivity(AddSyncAcitvity.class).setup();
        scan(controller.get(), Support.sync("Photos").getSyncUuid());
        AddSyncAcitvity recreated = controller.recreate().get();
        // After recreation no new scan has been started, and choosing still attaches the tree, so
        // the scanned code outlived the recreation.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        chooseStorage(recreated);
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                Support.sync("Photos").getLocalTree().getTreeRoot());
    }

    @Test
    public void cancelledScanShowsCanceled() {
        AddSyncAcitvity addSync = Robolectric.setupActivity(AddSyncAcitvity.class);
        Intent scan = shadowOf(addSync).getNextStartedActivityForResult().intent;
        // A cancelled scan carries no intent. The screen shows Canceled and stays open.
        shadowOf(addSync).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", ((TextView) addSync.findViewById(R.id.text_qrcode)).getText().toString());
        assertFalse(addSync.isFinishing());
    }
}
