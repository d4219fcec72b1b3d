/*
 * Hosts the backup folder list full-screen and lets the action bar swap in a directory browser.
 * The add-folder item pushes a LocalBroswerFragment onto the back stack. When the browser reports
 * a chosen directory through onLocalDirSelected, that entry is popped and a new list fragment
 * replaces the content. Selecting a file triggers nothing.
 */
package com.oblevan.androidapp.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.oblevan.androidapp.R;

public class BackupManageFilelistActivity extends FragmentActivity
        implements ILocalBrowserCallbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings back the shown fragment and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BackupManageFilelistFragment())
                    .commit();
        }
    }

    @Override
    public void onLocalDirSelected(String path) {
        // Takes the browser's entry off the back stack, then slides a fresh list in from the
        // right, the reverse of the left push that opened the browser. This transaction is not
        // added to the back stack.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                .replace(android.R.id.content, new BackupManageFilelistFragment())
                .commit();
    }

    @Override
    public void onLocalFileSelected(String path) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated add-folder menu show.
        getMenuInflater().inflate(R.menu.menu_activity_add_syncdir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add-folder item is handled here; any other id falls through to the superclass.
        if (item.getItemId() == R.id.button_actionbar_add_folder) {
            Fragment fragment = new LocalBroswerFragment();

            Bundle bundle = new Bundle();
            // Root and top root both get the external storage path, read at the moment the item is
            // tapped; these keys must match the ones the browser fragment reads.
            bundle.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_root",
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            bundle.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_top_root",
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            bundle.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_browse_file", false);
            fragment.setArguments(bundle);

            // The first animation pair plays on the push. The second pair plays when Back or
            // popBackStack removes the browser, so it slides out the way it came in.
            // addToBackStack(null) records the transaction so popping it restores the list
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                            R.anim.push_right_in, R.anim.push_right_out)
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
