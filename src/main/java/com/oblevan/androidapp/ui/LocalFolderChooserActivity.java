/*
 * Lets a caller pick either a local folder or a local file and hands the chosen path back as the
 * activity result. onCreate turns the intent extras into arguments for a full-screen
 * LocalBroswerFragment that starts at external storage and has "/" as its top root. The fragment's
 * choice comes back through the ILocalBrowserCallbacks methods. Each puts the path under its own
 * result key, adds any caller data bundle, sets RESULT_OK and finishes. Only the add-folder action
 * bar item depends on the extras; the home button acts as back.
 */
package com.oblevan.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.oblevan.androidapp.R;

/**
 * This Activity is used to choose a Folder(Directory) or a file from local
 * 
 */
public class LocalFolderChooserActivity extends FragmentActivity implements
        ILocalBrowserCallbacks {
    /**
     * Optional bundle from the caller that is not read here but is copied into the result under
     * this same key, so the caller can tell which request a result answers.
     */
    public static final String BUNDLE_KEY_CALLER_DATA = "localfolderchooseractivity.bundle_key_caller_data";
    public static final String BUNDLE_KEY_STATUS_TEXT = "localfolderchooseractivity.bundle_key_status_text";
    public static final String BUNDLE_KEY_CONFIRM_BTN_TEXT = "localfolderchooseractivity.bundle_key_confirm_btn_text";
    public static final String BUNDLE_KEY_SUPPORT_MKDIR = "localfolderchooseractivity.bundle_key_support_mkdir";
    public static final String BUNDLE_KEY_SELECT_FILE = "localfolderchooseractivity.bundle_key_select_file";
    /**
     * Only one of the two result keys is set per result: folder from onLocalDirSelected, file from
     * onLocalFileSelected.
     */
    public static final String RESULT_KEY_CHOSEN_FOLDER = "com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_folder";
    public static final String RESULT_KEY_CHOSEN_FILE = "com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_file";

    Bundle callerData = null;
    boolean supportMkdir = false;
    /**
     * When true the fragment lists files and allows file selection; when false it browses folders
     * only.
     */
    boolean selectFile = false;
    private static final String TAG = LocalFolderChooserActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        Bundle bundle = this.getIntent().getExtras();
        String next_btn_text = null;
        String default_status_text = null;
        if (bundle != null) {
            callerData = bundle.getBundle(BUNDLE_KEY_CALLER_DATA);
            this.supportMkdir = bundle.getBoolean(BUNDLE_KEY_SUPPORT_MKDIR,
                    false);
            this.selectFile = bundle.getBoolean(BUNDLE_KEY_SELECT_FILE, false);
            next_btn_text = bundle.getString(BUNDLE_KEY_CONFIRM_BTN_TEXT);
            default_status_text = bundle.getString(BUNDLE_KEY_STATUS_TEXT);
        }

        Fragment browser_fragment = new LocalBroswerFragment();
        Bundle args = new Bundle();
        // Browsing starts at the external storage directory's absolute path, not at a caller-given
        // root.
        args.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_root", Environment
                .getExternalStorageDirectory().getAbsolutePath());
        args.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_top_root", "/");
        // Select mode sets both browse-file and select-file to true; folder mode sets browse-file
        // to false and leaves select-file unset.
        if (selectFile) {
            args.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_browse_file", true);
            args.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_select_file", true);
        }else {
            args.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_browse_file", false);
        }
        // Without a caller-given label, the confirm button shows the R.string.std_confirm text.
        if (next_btn_text != null) {
            args.putString("com.oblevan.localdirbrowserfragment.bundle_args_btn_next_text",
                    next_btn_text);
        } else {
            args.putString("com.oblevan.localdirbrowserfragment.bundle_args_btn_next_text",
                    getString(R.string.std_confirm));
        }
        // The status text is passed only when given, so the fragment keeps its own default
        // otherwise.
        if (default_status_text != null) {
            args.putString("com.oblevan.localdirbrowserfragment.bundle_args_btn_status_text",
                    default_status_text);
        }
        browser_fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, browser_fragment).commit();

    }

    /**
     * Called when a folder is chosen; a caller that passed no caller data gets only the folder
     * path back.
     */
    @Override
    public void onLocalDirSelected(String path) {
        Intent ret = new Intent();
        ret.putExtra(RESULT_KEY_CHOSEN_FOLDER, path);
        if (callerData != null) {
            ret.putExtra(BUNDLE_KEY_CALLER_DATA, callerData);
        }
        // RESULT_OK goes out with the intent before finish(), so the caller's onActivityResult
        // receives the chosen path.
        setResult(RESULT_OK, ret);
        Log.i(TAG, "DEBUG: chosen folder:"+path);
        finish();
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
        // The upload item from the shared menu resource is left as the resource defines it; only
        // add-folder visibility follows the mkdir extra.
        addfolderItem.setVisible(this.supportMkdir);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Mirrors onLocalDirSelected, but stores the absolute file path under RESULT_KEY_CHOSEN_FILE
     * instead.
     */
    @Override
    public void onLocalFileSelected(String file_abspath) {
        Intent ret = new Intent();
        ret.putExtra(RESULT_KEY_CHOSEN_FILE, file_abspath);
        if (callerData != null) {
            ret.putExtra(BUNDLE_KEY_CALLER_DATA, callerData);
        }
        setResult(RESULT_OK, ret);
        Log.i(TAG, "DEBUG: chosen file:"+file_abspath);
        finish();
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
