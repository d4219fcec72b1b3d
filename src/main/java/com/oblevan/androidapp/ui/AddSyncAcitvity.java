/*
 * The scanned QR text is kept in mQrcode, the one piece of state shared by the scan result, the
 * saved instance state and the folder choice. The browser fragment reports back through
 * ILocalBrowserCallbacks. Every pause and resume is passed on to DaemonService.
 */
package com.oblevan.androidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.TextView;

import com.google.zxingclient.ScanQRCodeActivity;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanSyncInfo;

/**
 * Opens the QR scanner as soon as it is first created. After a successful scan it shows a folder
 * browser rooted at external storage. Choosing a folder imports the scanned sync with that folder
 * as its local tree and closes the activity.
 */
public class AddSyncAcitvity extends FragmentActivity implements ILocalBrowserCallbacks {
  
  /**
   * Request code that matches the scanner's result in onActivityResult.
   */
  private static final int SCAN_QR_CODE = 44;
  TextView mViewQrcode;
  /**
   * Holds the scanned QR text. It stays null until a scan succeeds and is carried across
   * recreation in the saved state bundle.
   */
  String mQrcode;
  
  
  
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_sync);
    
    mViewQrcode = (TextView) findViewById(R.id.text_qrcode);
    mViewQrcode.setText("no qrcode");
    
    // A recreated activity keeps its scanned code and restored browser instead of scanning again.
    if (savedInstanceState != null) {
      mQrcode = savedInstanceState.getString("com.oblevan.addsyncactivity.bundle_key_qrcode");
      return;
    }
    Intent qrcodeIntent = new Intent(this, ScanQRCodeActivity.class);
    startActivityForResult(qrcodeIntent, SCAN_QR_CODE);

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("com.oblevan.addsyncactivity.bundle_key_qrcode", mQrcode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_activity_local_browser, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SCAN_QR_CODE) {
      // On cancel the activity stays open with only the label showing, with no browser and no
      // second scan.
      if (resultCode != RESULT_OK) {
        mViewQrcode.setText("Canceled");
        return;
      }
      
      String qrcode = data.getStringExtra("com.oblevan.result_key_qrcode");
      mViewQrcode.setText(qrcode);
      mQrcode = qrcode;
      
      Bundle localBrowserBundle = new Bundle();
      // The browser gets the external storage root as both its root and its top root, with file
      // browsing switched off.
      String sdcardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
      localBrowserBundle.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_root",
          sdcardPath);
      localBrowserBundle.putString("com.oblevan.localdirbrowserfragment.bundle_args_local_top_root",
        sdcardPath);
      localBrowserBundle.putBoolean("com.oblevan.localdirbrowserfragment.bundle_args_browse_file",
          false);

      Intent localBrowserIntent = new Intent();
      localBrowserIntent.putExtras(localBrowserBundle);
 
      final Fragment localBrowserFragment = new LocalBroswerFragment();
      localBrowserFragment.setArguments(localBrowserBundle);
      
      // The browser goes into the window's content container. After recreation the fragment
      // manager restores it, so this runs once per successful scan.
      getSupportFragmentManager().beginTransaction()
      .replace(android.R.id.content, localBrowserFragment).commit();
    }
  }

  @Override
  public void onLocalDirSelected(String path) {
    // The scanned code is the sync's uuid; the chosen folder becomes its local tree.
    ObleVanSyncInfo syncInfo = new ObleVanSyncInfo();
    // A zero result means the import succeeded and filled in syncInfo. Any other value is an error
    // number, which is handed to ObleVanUtil for reporting.
    int errornum = ObleVanKernel.JniImportSync(mQrcode, syncInfo);
    if (errornum == 0) {
      SyncdirListFragment.createTree(syncInfo.getSyncId(), path);
    } else {
      ObleVanUtil.processKernelErrorNumber(this, errornum);
    }
    // The activity closes whether or not the import worked.
    finish();
  }

  @Override
  public void onLocalFileSelected(String fullpath) {
    
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Every pause and resume is reported to DaemonService together with this activity.
    DaemonService.oblevanActivityOnPause(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    DaemonService.oblevanActivityOnResume(this);
  }

}
