/*
 * Drives the sync browser screen under Robolectric, using a kernel started for each test and a
 * remote folder "Docs" that holds readme.txt and sub/inner.txt. Each test calls open() first,
 * which launches the activity at the folder's root and stores it in the browser field that the
 * other helpers read. shownList flushes fragment transactions and then waits until the list holds
 * an exact row count, so every navigation or change is followed by a call with the expected count.
 * The tests cover folder navigation, opening a file with a viewer, export, delete, upload, and the
 * order of the history tab.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanDownloadStatus;
import com.oblevan.kernel.ObleVanKernel;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Every test gets a fresh fixture from setUp, so files written or removed by one test do not carry
 * over into another.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowserTest {
    /**
     * The tests read and check this folder directly to confirm what a remote delete or upload did.
     */
    File docs;
    /**
     * Stays null until open() runs, and name, quickAction and waitForToast all depend on it.
     */
    SyncBrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // The kernel has to be running before remote() and sync() are called.
        startKernel();
        docs = remote("PC-A", "Docs");
        // Together these give the root two rows: the folder "sub" first, then "readme.txt".
        write(new File(docs, "readme.txt"), "hello");
        write(new File(docs, "sub/inner.txt"), "inner");
    }

    private ListView open() {
        Intent intent = new Intent();
        intent.putExtra(SyncBroswerFragment.BUNDLE_KEY_SYNCBROWSER_ROOT, "/");
        intent.putExtra(SyncBroswerFragment.BUNDLE_KEY_SYNCBROWSER_SYNC_NAME, "Docs");
        // The sync id comes from the same "Docs" sync that setUp created, so the browser lists
        // that folder.
        intent.putExtra(SyncBroswerFragment.BUNDLE_KEY_SYNCBROWSER_SYNC_ID, sync("Docs").getSyncId());
        // The upload test clicks the action-bar upload item after launching through this intent.
        intent.putExtra(SyncBrowserActivity.BUNDLE_KEY_SUPPORT_UPLOAD, true);
        browser = Robolectric.buildActivity(SyncBrowserActivity.class, intent).setup().get();
        // Two rows are expected at the root: sub and readme.txt.
        return shownList(2);
    }

    private ListView shownList(int count) {
        // Without flushing, findFragmentById could return the fragment from before a folder
        // change, and the wait would then watch the old list.
        browser.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) browser.getSupportFragmentManager().findFragmentById(R.id.fragment_content)
                .getView().findViewById(R.id.list_files);
        // The count must match exactly, so a caller that passes the wrong number waits instead of
        // failing at once.
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.file_name)).getText().toString();
    }

    private void quickAction(ListView list, int position, int button) {
        row(list, position).findViewById(R.id.sync_browser_quick_operation).performClick();
        // The row's quick-operation button opens a popup, and the chosen action is one of that
        // popup's buttons.
        popup().findViewById(button).performClick();
    }

    private void waitForToast(int text) {
        // Waits instead of asserting at once because the toast only shows once the transfer has
        // finished.
        waitUntil(() -> browser.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void browsingOpensFoldersAndGoesBackUpWithDotDot() {
        ListView list = open();
        assertEquals("Docs", browser.getActionBar().getTitle());
        assertEquals("sub", name(list, 0));
        assertEquals("readme.txt", name(list, 1));

        // Row 0 is "sub". Inside a subfolder, row 0 becomes "..", so clicking the same position
        // again goes back up.
        clickRow(list, 0);
        list = shownList(2);
        assertEquals("sub", browser.getActionBar().getTitle());
        assertEquals("..", name(list, 0));
        assertEquals("inner.txt", name(list, 1));

        clickRow(list, 0);
        shownList(2);
        assertEquals("Docs", browser.getActionBar().getTitle());
    }

    @Test
    public void openingAFileDownloadsItToTheCacheForAViewerOrSaysNoAppCan() throws Exception {
        ListView list = open();
        // No MIME mapping or viewer is registered yet, so the click gives the "no app" toast and
        // starts nothing.
        clickRow(list, 1);
        assertEquals(browser.getString(R.string.toast_no_app_to_open_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());

        // Maps txt to text/plain and registers a viewer whose filter matches ACTION_VIEW on file
        // URIs of that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        clickRow(list, 1);
        // The viewer starts only after the file has been downloaded, so this waits for the start
        // instead of checking at once.
        waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File cached = new File(view.getData().getPath());
        // The viewer gets a copy under the app's files/cache folder, not the remote file itself.
        assertTrue(cached.getPath().startsWith(new File(browser.getFilesDir(), "cache").getPath()));
        assertEquals("hello", FileUtils.readFileToString(cached, StandardCharsets.UTF_8));
    }

    @Test
    public void exportSavesTheFileInTheChosenFolder() throws Exception {
        quickAction(open(), 1, R.id.quickaction_button_export);
        // Choosing null puts the export at the external storage root, which is where the assertion
        // below reads the file.
        choose(browser, null);
        waitForToast(R.string.toast_download_file_succeed);
        assertEquals("hello", FileUtils.readFileToString(
                new File(Environment.getExternalStorageDirectory(), "readme.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteRemovesTheRemoteFile() {
        ListView list = open();
        quickAction(list, 1, R.id.quickaction_button_delete);
        // Unlike upload and export, the delete toast is already there when the click returns, so
        // no wait is needed.
        assertEquals(browser.getString(R.string.toast_remove_file_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(docs, "readme.txt").exists());
        shownList(1);
    }

    @Test
    public void uploadPutsTheChosenFileInTheFolderAndRefusesAnExistingOne() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "up.txt"), "up");
        open();
        // The first round uploads up.txt and the second is refused because the file now exists, so
        // the folder ends up with three rows.
        for (int round = 0; round < 2; round++) {
            shadowOf(browser).clickMenuItem(R.id.button_actionbar_upload);
            choose(browser, "up.txt");
            waitForToast(round == 0 ? R.string.toast_upload_file_succeed : R.string.toast_upload_fail_file_exist);
        }
        assertEquals("up", FileUtils.readFileToString(new File(docs, "up.txt"), StandardCharsets.UTF_8));
        shownList(3);
    }

    @Test
    public void historyListShowsTheNewestChangeFirst() throws Exception {
        write(new File(Environment.getExternalStorageDirectory(), "up.txt"), "up");
        // Both changes go straight through the kernel, so the history tab is the only UI involved.
        ObleVanKernel.JniStartupUpload(sync("Docs").getSyncId(), "/up.txt",
                new File(Environment.getExternalStorageDirectory(), "up.txt").getPath(), new ObleVanDownloadStatus());
        ObleVanKernel.JniRemoveRemoteFile(sync("Docs").getSyncId(), "/readme.txt");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("history");
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) main.findViewById(R.id.history_list);
        // The adapter can still be null before the history fragment fills it, so the check guards
        // for that.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The delete came after the upload, so it shows in row 0.
        View newest = row(list, 0);
        assertEquals("/readme.txt", ((TextView) newest.findViewById(R.id.history_item_detail_file)).getText().toString());
        assertEquals(main.getString(R.string.hint_history_item_detail_op, main.getString(R.string.hint_history_op_delete),
                ObleVanKernel.JniGetDeviceName()),
                ((TextView) newest.findViewById(R.id.history_item_detail_operation)).getText().toString());
        // The add row's expected text is built as the operation label plus " by " plus the device
        // name, not from the detail format used for the delete row.
        assertEquals(main.getString(R.string.hint_history_op_add) + " by " + ObleVanKernel.JniGetDeviceName(),
                ((TextView) row(list, 1).findViewById(R.id.history_item_detail_operation)).getText().toString());
    }
}
