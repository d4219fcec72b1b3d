/*
 * Robolectric tests of the sync list in MainActivity's "syncdir" fragment. Each test lays out
 * remote device folders with remote and sets sync state through ObleVanKernel calls. It then opens
 * the list and waits for the loader. Row quick actions, popups, dialogs and the folder chooser are
 * driven through Support, and the results are read back with sync.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanTreeInfo;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SyncListTest {
    MainActivity main;
    ListView list;

    @Before
    public void setUp() {
        // Each test starts the kernel anew before any remote folders are made.
        startKernel();
    }

    private void openList(int count) {
        main = Robolectric.setupActivity(MainActivity.class);
        list = (ListView) main.getSupportFragmentManager().findFragmentByTag("syncdir").getView()
                .findViewById(R.id.syncdir_list);
        // The test waits for the exact row count, so that the loader has delivered every sync
        // before any row is read.
        waitUntil(() -> list.getAdapter().getCount() == count);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void quickAction(int position, int button) {
        // This opens the row's quick-action popup, then taps the given button inside it.
        row(list, position).findViewById(R.id.syncdir_quick_operation).performClick();
        popup().findViewById(button).performClick();
    }

    @Test
    public void listShowsSyncsByNameWithPeerCountOrDisconnect() throws Exception {
        remote("PC-A", "zeta/z.txt", "z");
        remote("PC-B", "Alpha/a.txt", "a");
        // A disconnected permission on zeta makes its digest show the disconnect hint instead of a
        // peer count.
        ObleVanKernel.JniSetSyncPerm(sync("zeta").getSyncId(), ObleVanKernel.KERNEL_SYNC_PERM_DISCONNECT_RECOVERABLE);
        openList(2);

        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows are expected in name order: Alpha, then zeta.
        assertEquals("Alpha", text(row(list, 0), R.id.syncdir_name));
        // The count of 1 is PC-B, the only device holding Alpha.
        assertEquals(main.getString(R.string.hint_syncdir_item_device_count, 1), text(row(list, 0), R.id.syncdir_digest));
        assertEquals("zeta", text(row(list, 1), R.id.syncdir_name));
        assertEquals(main.getString(R.string.hint_sync_disconnect_recoverable), text(row(list, 1), R.id.syncdir_digest));
    }

    @Test
    public void peerListShowsDevicesAndItsHeaderSetsThisDevicesPermission() throws Exception {
        remote("PC-A", "Photos/p.jpg", "p");
        openList(1);

        quickAction(0, R.id.quickaction_button_peerlist);
        ListView peers = (ListView) dialog().findViewById(R.id.list_peerlist);
        // Row 0 of the peer list is a header for the sync itself, and the device row checked is at
        // position 2.
        View header = row(peers, 0);
        assertEquals("Photos", text(header, R.id.syncdir_item_name));
        assertEquals(main.getString(R.string.hint_syncdir_creator, "PC-A"), text(header, R.id.syncdir_item_creator));
        assertEquals(main.getString(R.string.text_perm_readwrite), text(header, R.id.syncdir_item_permission));
        assertEquals("PC-A", text(row(peers, 2), R.id.peer_name));

        // Tapping the header opens a permission dialog, whose row 1 is expected to set read-only.
        header.performClick();
        clickRow((ListView) dialog().findViewById(R.id.list_syncperm), 1);
        assertEquals(ObleVanKernel.KERNEL_SYNC_PERM_RDONLY, sync("Photos").getPermission());
    }

    @Test
    public void syncToLocalBringsTheFilesToTheChosenFolder() throws Exception {
        remote("PC-A", "Photos/p.jpg", "photo");
        openList(1);

        quickAction(0, R.id.quickaction_button_sync_to_local);
        // Passing null picks the chooser's starting folder itself, which the assertion below
        // expects to be external storage.
        choose(main, null);

        File local = Environment.getExternalStorageDirectory();
        assertEquals(local.getAbsolutePath(), sync("Photos").getLocalTree().getTreeRoot());
        // The remote file must already be in the chosen folder by the time the chooser result has
        // been handled.
        assertEquals("photo", FileUtils.readFileToString(new File(local, "p.jpg"), StandardCharsets.UTF_8));
        // After the sync, a permission dialog is expected to be showing.
        assertNotNull(dialog().findViewById(R.id.list_syncperm));
    }

    @Test
    public void removeDropsTheLocalTreeAfterConfirmAndADisconnectedSyncAtOnce() throws Exception {
        remote("PC-A", "Photos");
        remote("PC-A", "Old");
        // Photos gets a local tree in an external storage folder, so deleting it asks for
        // confirmation. Old gets an unrecoverable disconnect instead.
        ObleVanKernel.JniCreateTree(sync("Photos").getSyncId(), write(new File(Environment.getExternalStorageDirectory(), "Photos")).getPath(), new ObleVanTreeInfo());
        ObleVanKernel.JniSetSyncPerm(sync("Old").getSyncId(), ObleVanKernel.KERNEL_SYNC_PERM_DISCONNECT_UNRECOVERABLE);
        openList(2);

        // Photos sorts after Old, so it is row 1. Deleting it waits for confirm and keeps the
        // local tree until then.
        quickAction(1, R.id.quickaction_button_delete);
        assertTrue(sync("Photos").hasLocalTree());
        confirm();
        assertFalse(sync("Photos").hasLocalTree());

        // Old, at row 0, is removed at once without a dialog.
        quickAction(0, R.id.quickaction_button_delete);
        assertNull(sync("Old"));
    }
}
