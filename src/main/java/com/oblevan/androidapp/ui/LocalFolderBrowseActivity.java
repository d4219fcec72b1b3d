/*
 * Shows a LocalBroswerFragment full-screen, in file-browsing mode, for viewing local folders and
 * files. onCreate reads the caller's options from the launching intent's extras, turns the root
 * path and status text into fragment arguments, and stores the mkdir/upload flags.
 * onCreateOptionsMenu later uses those flags to show or hide the add-folder and upload action bar
 * items. Choosing a folder or file does nothing here, so the activity never returns a result and
 * stays open until the user goes back.
 */
package com.oblevan.androidapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.oblevan.androidapp.R;

public class LocalFolderBrowseActivity extends FragmentActivity implements
        ILocalBrowserCallbacks {
    public static final String BUNDLE_KEY_STATUS_TEXT = "localfolderbrowseactivity.bundle_key_status_text";
    public static final String BUNDLE_KEY_SUPPORT_MKDIR = "localfolderbrowseactivity.bundle_key_support_mkdir";
    public static final String BUNDLE_KEY_SUPPORT_UPLOAD = "localfolderbrowseactivity.bundle_key_support_upload";
    public static final String BUNDLE_KEY_LOCAL_ROOT = "com.oblevan.localfolderbrowseractivity.bundle_args_local_root";

    Bundle callerData = null;
    /**
     * Set only in onCreate from the launching intent; stays false when the intent carries no
     * extras or no flag, which hides the add-folder item.
     */
    boolean supportMkdir = false;
    boolean supportUpload = false;
    private static final String TAG = LocalFolderBrowseActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns the action bar home button into an "up" control, which onOptionsItemSelected maps
        // to back navigation.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        Bundle bundle = this.getIntent().getExtras();
        String default_status_text = null;
        String folderRoot = null;
        // With no extras, both flags stay false and both strings stay null, so the fragment gets a
        // null root and no status text.
        if (bundle != null) {
            this.supportMkdir = bundle.getBoolean(
                    BUNDLE_KEY_SUPPORT_MKDIR, false);
            this.supportUpload = bundle.getBoolean(
                    BUNDLE_KEY_SUPPORT_UPLOAD, false);
            default_status_text = bundle
                    .getString(BUNDLE_KEY_STATUS_TEXT);
            folderRoot = bundle.getString(BUNDLE_KEY_LOCAL_ROOT);
        }

        Fragment browser_fragment = new LocalBroswerFragment();
        Bundle args = new Bundle();
        // The same caller path goes under both the root and top-root keys, so browsing starts at
        // the folder it is bounded by.
        args.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_root",
                folderRoot);
        args.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_top_root",
                folderRoot);
        // Browse-file is always true here and select-file is never set, unlike the chooser
        // activity.
        args.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_browse_file", true);
        if (default_status_text != null) {
            args.putString("com.oblevan.localdirbrowserfragment.bundle_args_btn_status_text",
                    default_status_text);
        }
        browser_fragment.setArguments(args);
        // Replaces into android.R.id.content, so no layout file is inflated and the fragment fills
        // the window.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, browser_fragment).commit();

    }

    /**
     * Empty: a chosen folder produces no result and does not finish the activity.
     */
    @Override
    public void onLocalDirSelected(String path) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home case reports the event as handled; other items use the
        // superclass answer.
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater()
                .inflate(R.menu.menu_activity_local_browser, menu);

        MenuItem addfolderItem = menu
                .findItem(R.id.button_actionbar_add_folder);
        MenuItem uploadItem = menu.findItem(R.id.button_actionbar_upload);

        // Relies on the menu resource defining both item ids; the flags were set in onCreate,
        // which runs before the menu is built.
        addfolderItem.setVisible(this.supportMkdir);
        uploadItem.setVisible(this.supportUpload);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLocalFileSelected(String file_abspath) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause and resume is reported to DaemonService with this activity.
        DaemonService.oblevanActivityOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DaemonService.oblevanActivityOnResume(this);
    }

}
