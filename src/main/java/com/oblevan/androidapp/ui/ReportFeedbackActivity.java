/*
 * A feedback screen takes an optional email and a message, and its send button passes them with
 * the app's version name to the native kernel before closing. An empty message closes the screen
 * without sending anything. The action bar's home button also closes it. onResume and onPause
 * forward to the analytics agent and to DaemonService, and each plays its own slide transition.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

public class ReportFeedbackActivity extends Activity {
	protected static final String TAG = "com.oblevan.ReportFeedbackActivity";
	EditText mEditEmail;
	EditText mEditMessage;
	String mMessage;
	String mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Button btnSend = (Button) findViewById(R.id.btn_report_send);
		mEditEmail = (EditText) findViewById(R.id.edit_report_userEmail);
		mEditMessage = (EditText) findViewById(R.id.edit_report_body);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEmail = mEditEmail.getText().toString();
				mMessage = mEditMessage.getText().toString();
				Log.d(TAG, "Feedback:" + mMessage);
				if (mMessage == null || mMessage.length() == 0) { //empty message, we just quit
					finish();
				} else {
					if (mEmail == null) {
						mEmail = "";
					}
					// If the package lookup fails, this placeholder is sent as the version name
					// instead.
					String verName = "unknownVersion";
					try {
						verName = 
								getPackageManager().getPackageInfo(getPackageName(), 
										PackageManager.GET_META_DATA).versionName;
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					// The second argument is always sent empty; the email may also be empty.
					ObleVanKernel.JniFeedback(verName, "", mEmail, mMessage);
					finish();
				}
			}
		});
		// Home is shown as up navigation, and onOptionsItemSelected handles it by finishing.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			// Any other item falls through to the default Activity handling.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        // This pairs with oblevanActivityOnPause in onPause, so keep both calls balanced.
        DaemonService.oblevanActivityOnResume(this);
        // Entering slides content left, and onPause uses the mirrored right-slide pair.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        DaemonService.oblevanActivityOnPause(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}	
}
