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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddSyncTest {

    /** Scans the code in the scanner that addSync started, then chooses external storage. */
    private static void scanAndChoose(AddSyncAcitvity addSync, String code) throws Exception {
        Intent scan = shadowOf(addSync).getNextStartedActivityForResult().intent;
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan).setup().get();
        ScanQRCodeTest.scan(scanner, code);
        shadowOf(addSync).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(code, ((TextView) addSync.findViewById(R.id.text_qrcode)).getText().toString());
        addSync.getSupportFragmentManager().executePendingTransactions();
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
        scanAndChoose(addSync, Support.sync("Photos").getSyncUuid());

        File sdcard = Environment.getExternalStorageDirectory();
        assertEquals(sdcard.getPath(), Support.sync("Photos").getLocalTree().getTreeRoot());
        assertTrue(new File(sdcard, "a.jpg").isFile());
    }

    @Test
    public void codeThatIsNoSyncsUuidAddsNoTree() throws Exception {
        Support.startKernel();
        Support.remote("PC-A", "Photos/a.jpg", "a");
        scanAndChoose(Robolectric.setupActivity(AddSyncAcitvity.class), "oblevan:sync:42");
        assertNull(Support.sync("Photos").getLocalTree());
    }

    @Test
    public void cancelledScanShowsCanceled() {
        AddSyncAcitvity addSync = Robolectric.setupActivity(AddSyncAcitvity.class);
        Intent scan = shadowOf(addSync).getNextStartedActivityForResult().intent;
        shadowOf(addSync).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", ((TextView) addSync.findViewById(R.id.text_qrcode)).getText().toString());
        assertFalse(addSync.isFinishing());
    }
}
