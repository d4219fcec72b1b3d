/*
 * Hosts SyncBroswerFragment and shows the live transfer speed of a sync tree. The launching
 * intent's extras become the fragment's arguments, and one extra flag decides whether the upload
 * menu action, handled by the fragment, is visible. While the activity is resumed, a Timer runs
 * NotifierTask once a second; the task queries the kernel on the UI thread and updates the speed
 * text.
 */
package com.oblevan.androidapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanTreeStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for browsing SyncTree.
 * 
 */
public class SyncBrowserActivity extends FragmentActivity {
	private static final String TAG = SyncBrowserActivity.class.getSimpleName();
	public static final String BUNDLE_KEY_SUPPORT_UPLOAD = "com.oblevan.syncbrowseractivity.bundle_key_support_upload";
	/**
	 * Milliseconds between tree status queries.
	 */
	private static final long NOTIFIER_TIMER_INTERVEL = 1000;
	
	TextView mTxSpeed;
	Timer mTimer;
	/**
	 * Starts at -1 and is handed to each NotifierTask when the activity resumes.
	 */
	int mTreeId = -1;
	
	boolean mSupportUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syncdir_list);
		mTxSpeed = (TextView)findViewById(R.id.tx_speed);
		Bundle data = getIntent().getExtras();
		// Read before the menu is built, since onCreateOptionsMenu uses it to show or hide the
		// upload action.
		mSupportUpload = data.getBoolean(BUNDLE_KEY_SUPPORT_UPLOAD, false);
		Fragment fragment = new SyncBroswerFragment();
		// The whole extras bundle becomes the fragment's arguments, so it must carry the
		// fragment's root, sync id and sync name keys.
		fragment.setArguments(data);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, fragment).commit();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "event_browse_sync");
		DaemonService.oblevanActivityOnResume(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// A cancelled Timer cannot schedule again, so onPause drops it and a new one is made here;
		// the first query runs at once.
		if(mTimer == null){
			mTimer = new Timer();	
		}
		mTimer.schedule(new NotifierTask(mTreeId), 0, NOTIFIER_TIMER_INTERVEL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DaemonService.oblevanActivityOnPause(this);
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_remote_browser, menu);
		MenuItem btnUpload = menu.findItem(R.id.button_actionbar_upload);
		btnUpload.setVisible(mSupportUpload);
		return super.onCreateOptionsMenu(menu);
	}
	
	class NotifierTask extends TimerTask{
		int treeId;
		
		NotifierTask(int treeId){
			this.treeId = treeId;
		}
		
		@Override
		public void run() {
			// The Timer thread is not the UI thread, so the work is posted to the UI thread
			// because it changes mTxSpeed.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ObleVanTreeStatus treeStatus = new ObleVanTreeStatus();
					ObleVanKernel.JniQueryTreeStatus(treeId,	treeStatus);
					Log.i(TAG, treeStatus.toString());
					long sendSpeed = treeStatus.getSpeedUpload();
					long recvSpeed = treeStatus.getSpeedDownload();
					// When both speeds are zero the text is hidden; otherwise only the nonzero
					// directions appear, download first, separated by a space.
					if(sendSpeed+recvSpeed == 0){
						mTxSpeed.setVisibility(View.INVISIBLE);
					}else{
						String strSend = "";
						String strRecv = "";
						if(sendSpeed > 0){
							strSend = "上传:" + ObleVanUtil.getHumanReadalbeSize(sendSpeed) + "/s";
						}
						if(recvSpeed > 0){
							strRecv = "下载:" + ObleVanUtil.getHumanReadalbeSize(recvSpeed) + "/s";
						}
						String strMsg = strRecv + " " + strSend;
						mTxSpeed.setText(strMsg);
						mTxSpeed.setVisibility(View.VISIBLE);
					}
					mTxSpeed.bringToFront();
					mTxSpeed.invalidate();
				}
			});
		}
		
	}
}
