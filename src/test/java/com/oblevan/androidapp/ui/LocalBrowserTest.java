/*
 * Tests LocalFolderBrowseActivity on a Photos folder holding a.txt, with upload enabled through
 * the intent. Dialog input goes through enterName. Context-menu actions go through contextItem,
 * which hands the activity a menu item carrying the row's AdapterContextMenuInfo, so no long press
 * is needed. Changes are checked on disk and in the list adapter, which refreshes later, hence the
 * waitUntil calls.
 */
package com.oblevan.androidapp.ui;

import static com.oblevan.androidapp.ui.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.oblevan.androidapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalBrowserTest {
    File root;
    LocalFolderBrowseActivity activity;
    ListView list;

    @Before
    public void setUp() throws Exception {
        startKernel();
        root = write(new File(Environment.getExternalStorageDirectory(), "Photos"));
        write(new File(root, "a.txt"), "a");
        Intent intent = new Intent();
        intent.putExtra(LocalFolderBrowseActivity.BUNDLE_KEY_LOCAL_ROOT, root.getPath());
        // This flag turns on the upload action used in renameDeleteAndAddAFile.
        intent.putExtra(LocalFolderBrowseActivity.BUNDLE_KEY_SUPPORT_UPLOAD, true);
        activity = Robolectric.buildActivity(LocalFolderBrowseActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.list_files);
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    private void enterName(String name) {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        confirm();
    }

    private void contextItem(int id, int position) {
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // position serves as both the row's position and its id.
                return new AdapterView.AdapterContextMenuInfo(row(list, position), position, position);
            }
        });
    }

    private File shown(int position) {
        return (File) list.getAdapter().getItem(position);
    }

    @Test
    public void fileOpensInAViewerAndNewFolderRefusesABadName() {
        clickRow(list, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a file starts a view intent with the file's own Uri.
        assertEquals(Uri.fromFile(new File(root, "a.txt")), view.getData());

        shadowOf(activity).clickMenuItem(R.id.button_actionbar_add_folder);
        enterName("a/b");
        // A name with a slash is refused with a toast naming it, and nothing is created: the count
        // reaches 2 only after New.
        assertEquals(activity.getString(R.string.hint_invalid_filename, "a/b"), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.button_actionbar_add_folder);
        enterName("New");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The new folder is shown at row 0.
        assertEquals(new File(root, "New"), shown(0));
        assertTrue(shown(0).isDirectory());
    }

    @Test
    public void renameDeleteAndAddAFile() throws Exception {
        contextItem(R.id.menu_rename, 0);
        enterName("b.txt");
        // The rename shows up in the list later, so the test waits for the new name before
        // checking the disk.
        waitUntil(() -> shown(0).getName().equals("b.txt"));
        assertFalse(new File(root, "a.txt").exists());

        contextItem(R.id.menu_delete, 0);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertFalse(new File(root, "b.txt").exists());

        write(new File(Environment.getExternalStorageDirectory(), "c.txt"), "c");
        shadowOf(activity).clickMenuItem(R.id.button_actionbar_upload);
        // Uploading copies the chosen storage file c.txt into the browsed folder.
        choose(activity, "c.txt");
        assertTrue(new File(root, "c.txt").isFile());
    }
}
