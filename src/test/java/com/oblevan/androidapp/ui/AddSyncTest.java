package com.oblevan.androidapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxingclient.ScanQRCodeActivity;
import com.google.zxingclient.ScanQRCodeTest;
import com.oblevan.androidapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddSyncTest {

    @Test
    public void scannedCodeShowsThenChoosingAFolderCloses() throws Exception {
        Support.startKernel();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddSyncAcitvity addSync = Robolectric.buildActivity(AddSyncAcitvity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent scan = shadowOf(addSync).getNextStartedActivityForResult().intent;
        ScanQRCodeActivity scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan).setup().get();
        ScanQRCodeTest.scan(scanner, "oblevan:sync:42");
        shadowOf(addSync).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("oblevan:sync:42", ((TextView) addSync.findViewById(R.id.text_qrcode)).getText().toString());
        addSync.getSupportFragmentManager().executePendingTransactions();
        addSync.findViewById(R.id.button_file_browser_select).performClick();
        assertTrue(addSync.isFinishing());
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
