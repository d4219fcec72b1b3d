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
 * Downloads one file through the kernel and shows a progress dialog with a cancel button.
 */
public class DownloadFileTask extends AsyncTask<Integer, Integer, Integer> {
    private static final String TAG = DownloadFileTask.class.getSimpleName();

    int syncid;
    String src, dst; // download this file from **src**, put it at **dst**
    boolean openAfterDownload = false; //open the file after download finished
    ObleVanDownloadStatus dlStatus; //download status

    Activity activity = null;
    AlertDialog pd; //show progress of download
    ProgressBar pb;
    TextView speed;

    public DownloadFileTask(Activity activity, int syncid, String src, String dst, boolean openAfterDownload) {
        this.activity = activity;
        this.syncid = syncid;
        this.src = src;
        this.dst = dst;
        this.openAfterDownload = openAfterDownload;
        dlStatus = new ObleVanDownloadStatus();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // The kernel fills dlStatus here. dst is then taken from dlStatus, so the file is opened
        // at the path the kernel reports.
        int errornum = ObleVanKernel.JniStartupDownload(syncid, src, dst, dlStatus);
        dst = dlStatus.getDst();
        if (errornum != 0) {
            // -1 is not STATUS_DONE, so onPostExecute shows the failure toast.
            return -1;
        }

        try {
            // poll until the download reaches a final status (done or failed)
            while (true) {
                // Done and failed both end polling. Only done counts as success in
                // onPostExecute.
                if (dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_DONE) {
                    break;
                }
                if (dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_FAIL) {
                    break;
                }
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                // cancel button dismisses the dialog itself. The finally block skips a second
                // shutdown here.
                if (isCancelled() == true) {
                    Log.w(TAG, "Download is canceled:" + dst);
                    ObleVanKernel.JniShutdownDownload(dlStatus.getTaskId());
                    return 0;
                }
                // Speed is narrowed to int for progress values. Progress is published before each
                // status query, every 500 ms.
                publishProgress(dlStatus.getDownloadProgress(), (int)dlStatus.getSpeedBytes());
                SystemClock.sleep(500);
                ObleVanKernel.JniQueryDownloadStatus(dlStatus.getTaskId(), dlStatus);
            }
        } finally {
            // Shuts the download down on normal finish, on an exception, or on a cancel that came
            // once the status was final. It is skipped after the cancel branch, which already did
            // it.
            if (isCancelled() == false || dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_DONE
                    || dlStatus.getStatus() == ObleVanDownloadStatus.STATUS_FAIL) {
                ObleVanKernel.JniShutdownDownload(dlStatus.getTaskId());
            }
        }
        return dlStatus.getStatus();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.title_dialog_downloadfile);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
        pb = (ProgressBar) view.findViewById(R.id.download_progress);
        pb.setProgress(0);
        speed = (TextView) view.findViewById(R.id.download_speed);
        adb.setView(view);
        adb.setNegativeButton(activity.getString(R.string.std_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SystemClock.sleep ignores interrupts, so the loop notices the cancel on its next
                // pass, within about 500 ms.
                cancel(true);
                dialog.dismiss();
            }
        });
        pd = adb.create();
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        pd.dismiss();
        if (result == ObleVanDownloadStatus.STATUS_DONE) {
            if (openAfterDownload) {
                ObleVanUtil.openFileByIntent(activity, dst);
            } else {
                Toast.makeText(activity, R.string.toast_download_file_succeed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.toast_download_file_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pb.setProgress(values[0]);
        // Processing shows the speed and preparing shows the preparing text. Any other status
        // hides the speed view.
        switch (dlStatus.getStatus()) {
            case ObleVanDownloadStatus.STATUS_PROCESS:
                speed.setText(ObleVanUtil.getHumanReadalbeSize(values[1]) + "/s");
                break;
            case ObleVanDownloadStatus.STATUS_PREPARE:
                speed.setText(activity.getString(R.string.message_downloadfile_prepare));
                break;
            default:
                speed.setVisibility(View.INVISIBLE);
        }
    }
}
