/*
 * Test helpers for Robolectric UI tests. startKernel calls ObleVanKernel.init with the app's files
 * directory and a fixed uuid. remote and write then lay out folders and files under
 * network/<device>/ in that same directory. sync looks a sync up by name through JniQuerySyncInfo.
 * The view helpers lay a ListView out so its rows exist before they are tapped, and fetch the
 * latest popup or AlertDialog through Robolectric shadows. choose drives
 * LocalFolderChooserActivity and hands its result back to the activity that started it. Loaders
 * finish on other threads, so tests call waitUntil, which pumps the main looper, before checking
 * results.
 */
package com.oblevan.androidapp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanSyncInfo;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.oblevan.androidapp.R;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the kernel as SplashActivity does, lays out its folders and waits for loaders. */
final class Support {

    /**
     * Call this before the other helpers: remote and sync work on the same files directory that
     * startKernel gives to the kernel and returns.
     */
    static File startKernel() {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        ObleVanKernel.init(filesDir.getAbsolutePath(), "0b1e0000-0000-0000-0000-000000000001");
        return filesDir;
    }

    /** network/device/path under the kernel's folder, made as a folder or, with content, a file. */
    static File remote(String device, String path, String... content) throws IOException {
        // The path is appended after a '/' as given, so it may hold subfolders. For example,
        // remote("PC-A", "zeta/z.txt", "z") writes the text z to files/network/PC-A/zeta/z.txt.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "network/" + device + "/" + path);
        write(file, content);
        return file;
    }

    static File write(File file, String... content) throws IOException {
        // With no content this makes the folder and its parents. Otherwise only content[0] is
        // written and any further arguments are ignored. FileUtils.writeStringToFile makes missing
        // parent folders and overwrites an existing file.
        if (content.length == 0) {
            file.mkdirs();
        } else {
            FileUtils.writeStringToFile(file, content[0], StandardCharsets.UTF_8);
        }
        return file;
    }

    static ObleVanSyncInfo sync(String name) {
        // Each call builds a new list from the kernel, so a test must call sync again after a
        // change to see the new state.
        ArrayList<ObleVanSyncInfo> infos = new ArrayList<>();
        ObleVanKernel.JniQuerySyncInfo(infos);
        for (ObleVanSyncInfo info : infos) {
            // Only the first sync with this name is returned, and null is returned when no name
            // matches.
            if (info.getSyncName().equals(name)) {
                for (com.oblevan.kernel.ObleVanTreeInfo tree : info.getTrees()) {
                    if (tree.isLocal()) {
                        // The local tree is picked out of getTrees and stored with setLocalTree,
                        // so callers can read it through getLocalTree.
                        info.setLocalTree(tree);
                    }
                }
                return info;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; loaders and tasks finish on other threads. */
    static void waitUntil(BooleanSupplier condition) {
        // This runs at most 500 rounds of idling plus a 10 ms sleep, so there are about five
        // seconds of sleeping before the final assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test fails instead of going on early.
                throw new RuntimeException(e);
            }
        }
        // The looper is idled once more after the loop, so that main-thread work queued in the
        // last round runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the list out so that its rows are attached views. */
    static View row(ListView list, int position) {
        // The list is measured at exactly 480 by 2000 pixels. Rows that don't fit in that height
        // are not children, and getChildAt returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Children are counted from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /** The content view of the quick-action popup that the last tap opened. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void clickButton(int which) {
        // Idling afterwards runs whatever the click posted to the main thread before the caller
        // checks the result.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * In the chooser that the starter opened last, picks the external storage folder, or the named
     * file in it, and hands the result back to the starter.
     */
    static void choose(Activity starter, String fileName) {
        // This takes the start request off the starter's queue, so each chooser start can be used
        // only once. The same intent is needed later to match the result to its request.
        Intent chooserIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
        LocalFolderChooserActivity chooser = Robolectric.buildActivity(LocalFolderChooserActivity.class, chooserIntent)
                .setup().get();
        if (fileName == null) {
            chooser.findViewById(R.id.button_file_browser_select).performClick();
        } else {
            ListView files = (ListView) chooser.findViewById(R.id.list_files);
            // The listing loads off the main thread, so this waits until it holds more than one
            // entry.
            waitUntil(() -> files.getAdapter().getCount() > 1);
            // Every row whose name matches is clicked, not only the first. The cast expects the
            // adapter to hold File items.
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                if (((File) files.getAdapter().getItem(i)).getName().equals(fileName)) {
                    clickRow(files, i);
                }
            }
        }
        // A pick must have finished the chooser; otherwise no result is handed back and the test
        // fails here.
        assertTrue(chooser.isFinishing());
        // This delivers the chooser's result intent to the starter's onActivityResult with
        // RESULT_OK.
        shadowOf(starter).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }
}
