package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanDownloadStatus;
import com.oblevan.kernel.ObleVanKernel;

/**
 * Starts an upload, polls the kernel every 500 ms and shows a modal progress dialog until the
 * upload finishes, fails or is cancelled.
 */
public class UploadFileTask extends AsyncTask<Integer, Integer, Integer>{
	private static final String TAG = UploadFileTask.class.getSimpleName();
	String src;
	String dst;
	int syncid;
	Activity activity;
	ObleVanDownloadStatus dlStatus;
	AlertDialog pd;
	ProgressBar pb;
	TextView speed;
	UploadFileTask.FileUploaderCallbacks callback;

	interface FileUploaderCallbacks {
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_FAIL = 1;
		public void onUploadFinish(int result);
	}
	
	public UploadFileTask(Activity activity, int syncid, String src, String dst, FileUploaderCallbacks callback){
		this.activity = activity;
		this.syncid = syncid;
		this.src = src;
		this.dst = dst;
		this.callback = callback;
		
		dlStatus = new ObleVanDownloadStatus();
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		int errornum = ObleVanKernel.JniStartupUpload(syncid, src, dst, dlStatus);
		// This returns before the try block, so the finally shutdown never runs for an upload that
		// did not start.
		if(errornum != 0)
			return -1;
		try {
			while ((dlStatus.getStatus() != ObleVanDownloadStatus.STATUS_DONE) &&
					(dlStatus.getStatus() != ObleVanDownloadStatus.STATUS_FAIL) ) {
				if (isCancelled()) {
					Log.w(TAG, "Download is canceled:" + dst);
					// The finally block skips the upload shutdown after this branch, so this is the
					// only shutdown call made for a task cancelled while running.
					ObleVanKernel.JniShutdownUpload(dlStatus.getTaskId());

					
					return 0;
				}else{
					
					// Speed is cast to int to fit the task's Integer progress values.
					publishProgress(dlStatus.getDownloadProgress(), (int)dlStatus.getSpeedBytes());
				}
				
				// SystemClock.sleep ignores interrupts, so cancel(true) is noticed on the next
				// pass, within about 500 ms.
				SystemClock.sleep(500);
				ObleVanKernel.JniQueryUploadStatus(dlStatus.getTaskId(), dlStatus);
				Log.e(TAG, "DEBUG: upload result processing:"+dlStatus.getError());
				
			}
		} finally {
			// A cancel that comes once the status is final leaves the loop without the cancel
			// branch, so the task is still shut down here.
			if (!isCancelled() || dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_DONE
					|| dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_FAIL) {
				ObleVanKernel.JniShutdownUpload(dlStatus.getTaskId());
			}
		}
		// onPostExecute reads dlStatus itself and ignores this return value. It is not called at
		// all after cancellation.
		return dlStatus.getStatus();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(R.string.title_dialog_uploadfile);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
		pb = (ProgressBar) view.findViewById(R.id.download_progress);
		pb.setProgress(0);
		speed = (TextView)view.findViewById(R.id.download_speed);
		
		adb.setView(view);
		adb.setNegativeButton(activity.getString(R.string.std_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
				dialog.dismiss();
			}
		});
		pd = adb.create();
		// A touch outside the dialog does not close it. Only the Cancel button stops the upload.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		pd.dismiss();
		// Starts at RESULT_FAIL, including after a failed startup. Only a finished upload is
		// reported as RESULT_SUCCESS.
		int ret = FileUploaderCallbacks.RESULT_FAIL;
		Log.e(TAG, "DEBUG: upload result final:"+dlStatus.getError());
		if(dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_DONE){
			ret = FileUploaderCallbacks.RESULT_SUCCESS;
			Toast.makeText(activity, R.string.toast_upload_file_succeed, Toast.LENGTH_SHORT).show();
		}else{
			// An existing file gets its own message; every other failure gets the generic one.
			if(dlStatus.getError() == ObleVanKernel.KERNEL_ERROR_FILE_EXIST){
				Toast.makeText(activity, R.string.toast_upload_fail_file_exist, Toast.LENGTH_SHORT).show();
			}else{				
				Toast.makeText(activity, R.string.toast_upload_file_fail, Toast.LENGTH_SHORT).show();
			}
		}
		// callback must be non-null.
		callback.onUploadFinish(ret);
			
	}



	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		pb.setProgress(values[0]);
		// Preparing shows the preparing text and processing shows the speed. Any other status
		// hides the speed view, and this task never shows it again.
		switch(dlStatus.getStatus()){
		case ObleVanDownloadStatus.STATUS_PREPARE:
			speed.setText(activity.getString(R.string.message_downloadfile_prepare));
			break;
		case ObleVanDownloadStatus.STATUS_PROCESS:
			speed.setText(ObleVanUtil.getHumanReadalbeSize(values[1])+"/s");
			break;
		default:
			speed.setVisibility(View.INVISIBLE);
		}
	}
	
	

}
