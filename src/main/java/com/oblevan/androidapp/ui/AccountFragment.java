/*
 * Builds the account screen, whose rows open the settings, feedback and about screens and whose
 * update row asks the Umeng update service for a newer build, showing the result as a dialog or
 * toast. Key binding runs through BindKeyTask. A scanned QR result is turned into a key, checked
 * by the native kernel and bound with this fragment as the callback, while the unbind dialog runs
 * the same task with no key. When a task ends it calls back into onBindFindish, which refreshes
 * the UI.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanLicenceInfo;

public class AccountFragment extends Fragment implements BindKeyTask.BindKeyCallbacks{
  protected final static String TAG = AccountFragment.class.getSimpleName();

  /**
   * Request code for the QR scan that returns a key. onActivityResult handles only this code and
   * passes any other to the superclass.
   */
  protected final static int REQUEST_CODE_SCAN_FOR_KEY = 10001;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account, container,false);
    
    updateUI();
    
    final View layoutInfo = view.findViewById(R.id.account_info_layout);
    // The account info block and the help row are hidden here, and no code in this class shows
    // them again.
    layoutInfo.setVisibility(View.GONE);
    
    final SettingItemView settings = (SettingItemView) view.findViewById(R.id.account_item_setting);
    final SettingItemView feedback = (SettingItemView) view.findViewById(R.id.account_item_feedback);
    final SettingItemView aboutus = (SettingItemView) view.findViewById(R.id.account_item_aboutus);
    final SettingItemView help = (SettingItemView) view.findViewById(R.id.account_item_help);
    final SettingItemView update = (SettingItemView) view.findViewById(R.id.account_item_update);
    
    help.setVisibility(View.GONE);
    
    settings.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), SettingActivity.class);
        startActivity(i);
      }
    });
    
    feedback.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), ReportFeedbackActivity.class);
        startActivity(i);
      }
    });
    
    aboutus.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), AboutActivity.class);
        startActivity(i);
      }
    });
    
    update.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // These strings are read now, while the fragment is attached, because the update callback
        // can arrive after the fragment has left its activity, when getString would fail.
        final String strLatest = getString(R.string.hint_error_already_newest);
        final String strNowifi = getString(R.string.hint_error_no_wifi);
        final String strError  = getString(R.string.hint_error_invalid_version);
        // The listener is set on the agent before the check is forced below, so it receives that
        // check's result.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
          @Override
          public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // A null activity means the fragment was detached while the check ran, so the result
            // is dropped.
            if(getActivity() != null){
              // Status 0 hands the response to the SDK's own update dialog. Statuses 1, 2 and 3
              // show the already-newest, no-wifi and invalid-version toasts, and any other value
              // shows nothing.
              switch (updateStatus) {
                case 0:
                  UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo); 
                  break;
                case 1:
                  Toast.makeText(getActivity(), strLatest, Toast.LENGTH_SHORT).show(); 
                  break;
                case 2:
                  Toast.makeText(getActivity(), strNowifi, Toast.LENGTH_SHORT).show(); 
                  break;
                case 3:
                  Toast.makeText(getActivity(), strError, Toast.LENGTH_SHORT).show(); 
                  break;
              }
            }
          }
        });
        
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.forceUpdate(getActivity());
      }
    });
    
    return view;
  }
  
  /**
   * Asks before unbinding, and only the confirm button starts BindKeyTask. It passes a null key
   * and mode 2, where a bind passes the key and mode 1.
   */
  protected void showUnbindAlertDialog(){
    AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
    adBuilder.setTitle(R.string.title_dialog_unbind);
    String msg=getString(R.string.message_unbind);
    adBuilder.setMessage(msg);
    
    adBuilder.setPositiveButton(R.string.std_confirm, new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // With this fragment as the callback, onBindFindish refreshes the UI once the unbind ends.
        new BindKeyTask(getActivity(), null, 2, AccountFragment.this).execute();
        dialog.dismiss();
      }
    });
    
    adBuilder.setNegativeButton(R.string.std_cancel, new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    
    AlertDialog dialog = adBuilder.create();
    dialog.show();
    // The message view is looked up only after show(), because the dialog builds its content views
    // when it is first shown. Its text size is then set to 16sp.
    TextView message = (TextView)dialog.findViewById(android.R.id.message);
    message.setTextSize(16.0f);
  }
  
  private void updateUI(){
  }
  
  private String getExpireTimeString(ObleVanLicenceInfo licenceInfo){
    String desc = null;
    long left_time = licenceInfo.getLeftTime();
    if(left_time < 0){
      desc = getString(R.string.hint_key_left_time_unlimit);
    }else{
      long left_days = left_time / (3600*24);
      if(left_days < 1){
        desc = getString(R.string.hint_key_left_time_lessthanone);
      }else{
        desc = String.format(getString(R.string.hint_key_left_time_normal), left_days);
      }
    }
    return desc;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_SCAN_FOR_KEY) {
      if(resultCode == Activity.RESULT_OK) {
        // The scanner returns the raw QR text under this extra, and ObleVanUtil.getKeyFromQrcode
        // extracts the key from it.
        String qrcode = data.getStringExtra("com.oblevan.result_key_qrcode");
        String key=ObleVanUtil.getKeyFromQrcode(qrcode);
        Log.e(TAG, "Scanned Key");
        // A key is bound only if the native kernel accepts it. A rejected key changes nothing and
        // shows the invalid-key toast.
        if(ObleVanKernel.JniVerifyCDKey(key)){
          new BindKeyTask(getActivity(), key, 1, this).execute();
        }else{
          updateUI();
          Toast.makeText(getActivity(), R.string.toast_bind_key_fail_invalid_key, Toast.LENGTH_SHORT).show();
        }
      }else{
        // A cancelled or failed scan only refreshes the UI.
        updateUI();
      }
    }else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBindFindish(int result) {
    updateUI();
  }
  
}
